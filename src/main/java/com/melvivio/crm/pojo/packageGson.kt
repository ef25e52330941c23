package com.melvivio.crm.pojo

/**
 * The saved package that package/master/get/single returns, read with Gson when a package is
 * opened for editing: its prices and its product with the modules, combinations, tax fields, bed
 * sizes, users and add-on blocks chosen for it.
 */
class packageGson {
    var `package`: Package = Package()

    class Package {
        var suggestedprice: String = ""
        var finalprice: String = ""
        var productmeta: ArrayList<Productmeta>? = null
    }

    class Productmeta {
        var id: String? = null
        var name: String? = null
        var price: String? = null
        var sprice: String? = null
        var qty: String? = null
        var modallisChecked: Boolean? = null
        var selectedmodules: ArrayList<Selectedmodule>? = null
        var selectedcombinations: ArrayList<Selectedmodule>? = null
        var selectedtaxfields: ArrayList<Selectedtaxfield>? = null
        var selectedbedsize: ArrayList<Selectedbedsize>? = null
        var selectedproductusers: ArrayList<Selectedproductuser>? = null
        var selectedblockfields: ArrayList<Selectedblockfield>? = null
    }

    /** A chosen module or combination. */
    class Selectedmodule {
        var id: String? = null
        var name: String? = null
        var price: String? = null
        var sprice: String? = null
        var modeqty: String = "1"
        var ischecked: Boolean? = null
    }

    class Selectedtaxfield {
        var id: String = ""
        var name: String? = null
        var price: String = ""
        var priceType: String = ""
        var ischecked: Boolean? = null
    }

    class Selectedbedsize {
        var id: String? = null
        var name: String? = null
        var price: String? = null
        var sprice: String? = null
        var defaultday: String? = null
        var ischecked: Boolean? = null
    }

    class Selectedproductuser {
        var id: String? = null
        var name: String? = null
        var price: String? = null
        var sprice: String? = null
        var quantity: Int? = null
        var ischecked: Boolean? = null
    }

    /** An add-on block with its tax fields. */
    class Selectedblockfield {
        var id: String? = null
        var label: String? = null
        var taxfields: ArrayList<Taxfield>? = null
    }

    class Taxfield {
        var id: String = ""
        var label: String? = null
        var price: String? = null
        var sprice: String = ""
        var ischecked: Boolean? = null
    }
}
