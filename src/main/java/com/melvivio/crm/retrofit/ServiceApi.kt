/*
 * Declares, as a Retrofit service interface, the HTTP routes the app uses: login and logout, menu
 * and module setup, list and detail data, forms, activities, sticky notes, attachments and
 * document folders, ratings, notifications, dashboard data, work-plan records and a group of ERP
 * service and report routes. A Retrofit instance turns the interface into an implementation, and
 * each method only builds a Call; nothing is sent until the caller runs execute or enqueue on it.
 * Nearly every method takes an open String-to-Any? map that goes out as a JSON body, URL query or
 * form fields, depending on its annotation, so the interface fixes no key names. Several paths are
 * bound by more than one method that differ only in response type, so callers pick either a typed
 * model or a raw ResponseBody for the same route.
 */
package com.melvivio.crm.retrofit

import com.melvivio.crm.Response.AuthResponse.AppVersionResponse
import com.melvivio.crm.Response.AuthResponse.AutoComplete.AutoFillResponse
import com.melvivio.crm.Response.AuthResponse.BasicResponse
import com.melvivio.crm.Response.AuthResponse.CheckMoreTimeResponse
import com.melvivio.crm.Response.AuthResponse.DealStatus
import com.melvivio.crm.Response.AuthResponse.Document.documentList
import com.melvivio.crm.Response.AuthResponse.Document.landingPage
import com.melvivio.crm.Response.AuthResponse.DocumentType
import com.melvivio.crm.Response.AuthResponse.Drawer.MenuResponse
import com.melvivio.crm.Response.AuthResponse.Forms.FormResponse
import com.melvivio.crm.Response.AuthResponse.ListDetail.Activities
import com.melvivio.crm.Response.AuthResponse.ListDetail.ListDetailData
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.CommentResponse
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.DocumnetResponse
import com.melvivio.crm.Response.AuthResponse.ListDetail.activity_detail.TimeLineResponse
import com.melvivio.crm.Response.AuthResponse.ListResponse.GroupByListData
import com.melvivio.crm.Response.AuthResponse.ListResponse.ListData
import com.melvivio.crm.Response.AuthResponse.ListResponse.NotificationData
import com.melvivio.crm.Response.AuthResponse.Places.PlaceResponse
import com.melvivio.crm.Response.AuthResponse.Products.CheckProductExist
import com.melvivio.crm.Response.AuthResponse.Products.CreatePackageResponse
import com.melvivio.crm.Response.AuthResponse.Products.ProductListResponse
import com.melvivio.crm.Response.AuthResponse.StarredResponse
import com.melvivio.crm.Response.AuthResponse.StickNoteResponse
import com.melvivio.crm.Response.AuthResponse.UsersResponse
import com.melvivio.crm.Response.AuthResponse.WidgetResponse
import com.melvivio.crm.Response.AuthResponse.activity.ActivityCountResponse
import com.melvivio.crm.Response.AuthResponse.dashboard.DashActivityResponse
import com.melvivio.crm.Response.AuthResponse.wp.PendingActResponse
import com.melvivio.crm.Response.AuthResponse.wp.WpAllUsers
import com.melvivio.crm.Response.AuthResponse.wp.WpComments
import com.melvivio.crm.Response.AuthResponse.wp.WpResponse
import com.melvivio.crm.Response.AuthResponse.wp.WpSingleUserDetail
import com.melvivio.crm.Response.AuthResponse.wp.WpUsers
import com.melvivio.crm.WebApi.FormFieldsApi.FormFieldResponse
import com.melvivio.crm.WebApi.FormFieldsApi.FormFieldResponseFilter

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ServiceApi {

    /**
     * The map is written as the request body by the configured converter, and the reply stays a
     * raw ResponseBody, so the caller parses the login result itself.
     */
    @POST("Login")
    fun callLoginFunction(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * Same body-in, raw-body-out shape as callLoginFunction.
     */
    @POST("logout")
    fun callLogoutService(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * Retrofit URL-encodes the slug, so a slug containing a slash becomes %2F and cannot reach a
     * nested path. Query map entries become query parameters, and a null value in the map makes
     * Retrofit throw IllegalArgumentException when the request is built.
     */
    @GET("{slug}/get")
    fun getCompetitors(
            @Path(value = "slug") slug: String,
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<AutoFillResponse>


    @GET("competitors/contact/get")
    fun getCompetitorsContact(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<AutoFillResponse>

    /**
     * Fixed-path form of getOptionsCompettitor: calling that method with slug "competitors"
     * reaches this same competitors/getasoptions route.
     */
    @GET("competitors/getasoptions")
    fun getCompetitorsContactSales(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<AutoFillResponse>

    @GET("competitors/product/model")
    fun getCompetitorsProduct(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<AutoFillResponse>

    /**
     * Shares the AutoFillResponse model with the other option and autocomplete routes, so any slug
     * passed here must return that shape.
     */
    @GET("{slug}/getasoptions")
    fun getOptionsCompettitor(
            @Path(value = "slug") slug: String,
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<AutoFillResponse>

    /**
     * Same route as getCalanderCount; this form converts the reply into ListData, while the count
     * form keeps it raw.
     */
    @GET("/calander/get")
    fun getCalander(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ListData>

    /**
     * Raw ResponseBody lets the caller read count fields that ListData does not model; the query
     * map decides what is asked for.
     */
    @GET("/calander/get")
    fun getCalanderCount(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * Same route as getFavoritesCount, converted into ListData.
     */
    @GET("/favorite/get")
    fun getFavorites(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ListData>

    @GET("/favorite/get")
    fun getFavoritesCount(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * The trailing ? is part of the relative path and the map entries are appended as the query.
     * users/get is also bound by callGetUsers and getAllProducts, each with its own response
     * model.
     */
    @GET("/users/get?")
    fun checkAppVersion(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<AppVersionResponse>


    /**
     * Overloaded by a POST version below that takes only a trigger query value; Kotlin tells the
     * two apart by parameter type.
     */
    @GET("application/init")
    fun callFetchAllModules(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<MenuResponse>


    /**
     * activities/get is also bound by fetchActivityCounts with a count model;
     * callGetActivityResponse uses the singular activity/get.
     */
    @GET("activities/get")
    fun callGetActivitiesForDetail(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<Activities>

    /**
     * /get/meta is bound by getActivitiesComments, getServiceTimeline and callGetWpComments, and
     * as get/meta by callGetRelatedForDetail and getAllDocmType; they differ only in the model the
     * reply is converted into, so the query must request data of that shape.
     */
    @GET("/get/meta")
    fun getActivitiesComments(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<CommentResponse>

    @POST("/activity/change/type")
    fun callActivityConvertStatus(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    @POST("/activity/reshcdule")
    fun callActivityReScheduleService(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * The url argument fills the segment between activity and create; all fields go as query
     * parameters on a POST that has no body.
     */
    @POST("/activity/{url}/create")
    fun callAddNewActivity(@Path("url") value: String,
                           @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    @POST("/activity/update/ongoing/status")
    fun callUpdatePurposeStatus(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * Like the other stage and trash updates here, sends its data as query parameters on a POST
     * with no body.
     */
    @POST("/wtp/update/activity/stage")
    fun callUpdateSingleActivity(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


    @POST("/wtp/update/stage")
    fun callUpdateUserStage(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    @POST("/activity/trash")
    fun callTrashApiOnActivity(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


    /**
     * Singular activity/get, unlike the plural activities/get, and the reply is left raw.
     */
    @GET("activity/get")
    fun callGetActivityResponse(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @POST("/comment/read")
    fun callMakeAllCommentsRead(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * Same route as addWTPComments, which binds it with the same body and response types.
     */
    @POST("/wtp/comment")
    fun callWpOnHoldComment(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * Form-encoded: each entry becomes a form field, its value turned into a string by the
     * registered string converter; a null value makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("notes/sticky/delete")
    fun deleteNotes(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("notes/sticky/add")
    fun addEditNotes(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * Reads notes back as a typed model, while deleteNotes and addEditNotes keep their replies
     * raw.
     */
    @GET("notes/sticky/getall")
    fun getStickyNotes(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<StickNoteResponse>



    /**
     * Multipart upload: each named RequestBody becomes a form-data part with that name, and the
     * unnamed file part must already carry its own disposition headers, as
     * MultipartBody.Part.createFormData builds them. A null argument is skipped, so that part is
     * simply left out of the request.
     */
    @Multipart
    @POST("attachments/add")
    fun uploadImageOnServer(@Part file: MultipartBody.Part?,
                            @Part("ccode") ccode: RequestBody?,
                            @Part("uidKey") uidKey: RequestBody?,
                            @Part("filename") file_name: RequestBody?,
                            @Part("module_id") module_id: RequestBody?,
                            @Part("module_type") module_type: RequestBody?,
                            @Part("doc_type") doc_type: RequestBody?,
                            @Part("call") call_id: RequestBody?
    ): Call<ResponseBody>

    /**
     * Different route from the attachment uploads: no filename part, and created_by and parent
     * parts are added.
     */
    @Multipart
    @POST("docs/upload/file")
    fun uploadDocOnServerleadDeal(@Part file: MultipartBody.Part?,
                                  @Part("ccode") ccode: RequestBody?,
                                  @Part("uidKey") uidKey: RequestBody?,
                                  @Part("module_id") module_id: RequestBody?,
                                  @Part("module_type") module_type: RequestBody?,
                                  @Part("doc_type") doc_type: RequestBody?,
                                  @Part("created_by") created_by: RequestBody?,
                                  @Part("parent") parent: RequestBody?
    ): Call<ResponseBody>



    /**
     * The ERP routes resolve against the same base URL as every other route of whatever Retrofit
     * instance built this interface; the trailing slash stays part of the path.
     */
    @GET("api/FileUploading/GetMIRDocByMIRID/")
    fun getDocERP(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    /**
     * Converts the reply into an ArrayList, so the top-level body must be a list; form/get is also
     * bound by getDynamicForm, getFormFieldsFilters and getFormFields.
     */
    @GET("form/get")
    fun callGetForm(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ArrayList<FormResponse>>

    @GET("formdata/get")
    fun fetchDealStatus(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<DealStatus>

    /**
     * Same URL template as getCompetitors, but the reply stays raw for callers that read form
     * values themselves.
     */
    @GET("{slug}/get")
    fun callGetFormValuesResponse(
            @Path("slug") slug: String,
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @GET("api/ERP/CheckMIRDocByCodeERP")
    fun checkCodeExist(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * Same route and response type as callGetForm.
     */
    @GET("form/get")
    fun getDynamicForm(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ArrayList<FormResponse>>

    /**
     * The slug picks the module route, and the field values go in the JSON body.
     */
    @POST("{slug}/update")
    fun callUpdateFormFields(
            @Path("slug") slug: String,
            @Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * Only the image travels as a multipart part; the map entries go into the URL query, not into
     * the form data.
     */
    @Multipart
    @POST("api/FileUploading/UploadFile")
    fun uploadImageOnErpServer(@Part imageFile: MultipartBody.Part?,
                               @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * Create and update share the CreatePackageResponse model.
     */
    @POST("package/master/create")
    fun callCreatePackage(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<CreatePackageResponse>

    @POST("package/master/update")
    fun callUpdatePackage(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<CreatePackageResponse>

    /**
     * Binds leads/get to a product-existence model, so the query must ask for data of that shape.
     */
    @GET("leads/get")
    fun checkProductExistOrNot(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<CheckProductExist>

    /**
     * Binds users/get to a product list model.
     */
    @GET("users/get")
    fun getAllProducts(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ProductListResponse>

    /**
     * The response type is fully qualified because CommentResponse from the activity_detail
     * package is already imported under that simple name.
     */
    @GET("/comments/db/get?")
    fun getCommentsOnDetail(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<com.melvivio.crm.Response.AuthResponse.ListDetail.CommentResponse>

    /**
     * Same model as callGetTimeLines, which uses timeline/get without the leading slash and so can
     * resolve to a different URL.
     */
    @GET("/timeline/get")
    fun getActivitiesTimeline(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<TimeLineResponse>

    @GET("get/meta")
    fun callGetRelatedForDetail(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<ListDetailData>

    @GET("/get/attachments")
    fun getActivitiesAttachments(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<DocumnetResponse>

    /**
     * Same template as getDynamicListData; this form expects grouped list data.
     */
    @GET("{slug_value}/get")
    fun getDynamicListDataGroupBy(
            @Path("slug_value") slug: String, @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<GroupByListData>

    /**
     * Flat list form of the slug route; the caller chooses grouped or flat by choosing the method.
     */
    @GET("{slug_value}/get")
    fun getDynamicListData(
            @Path("slug_value") slug: String, @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ListData>

    /**
     * path_1 is encoded into the segment after list/.
     */
    @GET("list/{path_1}")
    fun getPlaceResponse(
            @Path("path_1") value: String, @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<PlaceResponse>

    /**
     * Autocomplete replies share the AutoFillResponse model with the option routes above.
     */
    @GET("form/autocomplete/data")
    fun callGetAutoCompleteData(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<AutoFillResponse>

    /**
     * Resolves under the base URL path, unlike getCalander and getCalanderCount, whose paths start
     * with a slash.
     */
    @GET("calander/get")
    fun getCalendar(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @GET("form/get")
    fun getFormFieldsFilters(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<FormFieldResponseFilter>

    @GET("form/get")
    fun getFormFields(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<FormFieldResponse>

    /**
     * Root-relative form of users/get, typed as UsersResponse.
     */
    @GET("/users/get")
    fun callGetUsers(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<UsersResponse>


    @GET("permission/get")
    fun getPermission(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * The rating routes all return raw bodies, so callers parse permission and rating data
     * themselves.
     */
    @GET("/rating/getdealratingpermission")
    fun getPermissionToRateDeal(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    @GET("/rating/userdealswithavgrating")
    fun getUserDealRating(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * Sends the comment and rating in the JSON body.
     */
    @POST("/rating/addcommentandrating")
    fun addRatingComment(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @GET("/get/meta")
    fun getServiceTimeline(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<TimeLineResponse>

    @GET("timeline/get")
    fun callGetTimeLines(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<TimeLineResponse>

    /**
     * The ERP service and report routes below keep raw replies; none binds a typed model.
     */
    @GET("api/ERP/GetServiceJobcardsERP/")
    fun getServiceModuleList(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @GET("api/ERP/GetServiceJobcardsJCIDERP/")
    fun getServiceModuleListDetail(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    @GET("api/ERP/GetServiceReportByJCDetIDERP/")
    fun getServiceReportDetail(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    @GET("api/ERP/GetMajorParts/")
    fun getMajorParts(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @GET("api/ERP/GetMIRDetFromJobCardERP/")
    fun getMIRDetFromJobCard(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @GET("api/ERP/GetPMDetByJCDetIDERP/")
    fun getPMdueDates(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * Sends its data as query parameters on a GET, which has no body.
     */
    @GET("api/ERP/InsertPMCRM/")
    fun insertProPMCRM(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>


    @GET("api/ERP/GetProblemType/")
    fun GetProblemType(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    @GET("api/ERP/GetSubProblemTypeERP/")
    fun GetSubProblemType(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    /**
     * Same GET-with-query shape as insertProPMCRM.
     */
    @GET("api/ERP/InsertPMDetCRM/")
    fun InsertPMDetCRM(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    /**
     * POST whose fields all go in the query; no body is sent.
     */
    @POST("api/ERP/InsertServiceReport/")
    fun insertReport(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    @POST("api/ERP/InsertMIRCRM/")
    fun insertInstallationReport(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    @POST("/service/report/timeline/add")
    fun makeTimeline(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    /**
     * The leading slash makes this route root-relative even though the slug is variable.
     */
    @FormUrlEncoded
    @POST("/{slug}/bulk/update")
    fun bulkUpdateData(@Path("slug") slug: String,
                       @FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    @FormUrlEncoded
    @POST("/leads/meta/update")
    fun leadUpdatesOnActivityDetailWithMeta(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


    /**
     * Same route and signature as convertLeadToDeal; only the caller's fields tell them apart.
     */
    @FormUrlEncoded
    @POST("/leads/update")
    fun leadUpdatesOnActivityDetail(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


    @FormUrlEncoded
    @POST("/leads/update")
    fun convertLeadToDeal(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


    @FormUrlEncoded
    @POST("/leads/order/lost")
    fun createOrderLost(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    @POST("/leads/contact/primary")
    fun makeContactPrimary(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


    /**
     * The string is passed to whichever converter accepts String bodies, so the caller must
     * serialize the form itself, and that converter decides whether it is sent as-is.
     */
    @POST("{slug}/create")
    fun callAddForm(
            @Path("slug") slug: String,
            @Body json: String): Call<ResponseBody>

    /**
     * Same route as uploadImageOnServer with an extra created_by part; null arguments are again
     * left out.
     */
    @Multipart
    @POST("attachments/add")
    fun uploadImageOnServerleadDeal(@Part file: MultipartBody.Part?,
                                    @Part("ccode") ccode: RequestBody?,
                                    @Part("uidKey") uidKey: RequestBody?,
                                    @Part("filename") file_name: RequestBody?,
                                    @Part("module_id") module_id: RequestBody?,
                                    @Part("module_type") module_type: RequestBody?,
                                    @Part("doc_type") doc_type: RequestBody?,
                                    @Part("created_by") created_by: RequestBody?,
                                    @Part("call") call_id: RequestBody?
    ): Call<ResponseBody>






    // ---------- wtp apis

    @GET("/activities/get/wtp")
    fun callFetchWpusers(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<WpUsers>
    /**
     * /activities/get/wtp is bound by six methods, each converting the reply into its own
     * work-plan model, so the query must match the model the caller picks.
     */
    @GET("/activities/get/wtp")
    fun callfetchSIngleUserWtp(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<WpSingleUserDetail>

    @GET("/activities/get/wtp")
    fun checkMoreTimeFroWTP(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<CheckMoreTimeResponse>

    @GET("/activities/get/wtp")
    fun getWpWeekWise(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<WpResponse>


    /**
     * Sends the approval fields in the JSON body and returns the shared BasicResponse.
     */
    @POST("/wtp/deadline/approval/given")
    fun callGetDeadlineApproval(@Body param: Map<String, @JvmSuppressWildcards Any?>):
            Call<BasicResponse>

    @GET("/get/meta")
    fun callGetWpComments(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<WpComments>

    @GET("/activities/get/wtp")
    fun getPreviousActivity(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<PendingActResponse>






    /**
     * The explicit Content-Type and Accept headers make the request declare JSON and ask for JSON,
     * whatever media type the body converter reports.
     */
    @Headers("Content-Type:application/json", "Accept:application/json")
    @POST("/wtp/create")
    fun callAddWtp(@Body param: Map<String, @JvmSuppressWildcards Any?>): retrofit2.Call<BasicResponse>

    /**
     * Same route as callWpOnHoldComment.
     */
    @POST("/wtp/comment")
    fun addWTPComments(@Body param: Map<String, @JvmSuppressWildcards Any?>):
            Call<BasicResponse>


    @GET("/activities/get/wtp")
    fun getWtpForAllUsers(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<WpAllUsers>


    // dashboard activities
    @GET("dashboard/get")
    fun getDashBoardActivities(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            Call<DashActivityResponse>

    // dashboard widgets
    @GET("dashboard/get")
    fun getDashboard(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>):
            retrofit2.Call<WidgetResponse>

    /**
     * The reply is left raw, so the caller checks the outcome itself.
     */
    @POST("users/settings")
    fun updateWidgteText(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * POST overload of the GET callFetchAllModules above; the trigger value is non-null and
     * URL-encoded into the query.
     */
    @POST("application/init")
    fun callFetchAllModules(@Query("trigger") param: String):
            retrofit2.Call<MenuResponse>


    /**
     * The field values go in the JSON body.
     */
    @POST("/activity/update/metadata")
    fun callUpdateMetaFields(@Body param: Map<String, @JvmSuppressWildcards Any?>):
            retrofit2.Call<BasicResponse>

    @POST("/notes/add")
    fun addCommentApi(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    @POST("/activity/comment")
    fun addCommentApiForActivity(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * Same route as callUploadLinkOnServer; this one sends the fields as a JSON body, the other as
     * query parameters.
     */
    @POST("attachments/add/link")
    fun addlinks(
            @Body param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    @POST("attachments/add/link")
    fun callUploadLinkOnServer(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ResponseBody>

    /**
     * The folder routes take JSON bodies and return raw replies.
     */
    @POST("docs/editshare")
    fun createFolder(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @POST("docs/rename/folder")
    fun createSubFolder(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    @POST("docs/delete")
    fun trashFolder(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>

    /**
     * Same route as getDocumentLists; this form converts the reply into the landing-page model.
     */
    @GET("/docs/folders/get")
    fun getDocuments(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<landingPage>

    /**
     * Converts the same folder route into the document list model.
     */
    @GET("/docs/folders/get")
    fun getDocumentLists(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<documentList>

    @GET("get/meta")
    fun getAllDocmType(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<DocumentType>

    /**
     * Meta-update form of callUpdateFormFields, with the same slug and body shape.
     */
    @POST("{slug}/meta/update")
    fun callUpdateFormFieldsWithMeta(@Path("slug") slug: String, @Body param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>

    /**
     * The reply is converted into a starred-state model, not the shared BasicResponse.
     */
    @POST("set/record/star")
    fun callMakeItemStarred(
            @Body param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<StarredResponse>


    /**
     * application/init also serves notification actions; this path has no leading slash, while
     * readSingleNotification uses /application/init.
     */
    @GET("application/init")
    fun notificationSeenRead(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<BasicResponse>

    @GET("/application/init")
    fun readSingleNotification(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<BasicResponse>

    /**
     * Converts the init route into the notification list model.
     */
    @GET("application/init")
    fun getAllNotifications(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<NotificationData>

    /**
     * Single-item update with a raw reply, unlike the package create and update calls.
     */
    @POST("package/master/update/single")
    fun callUpdateProduct(@Body param: Map<String, @JvmSuppressWildcards Any?>): Call<ResponseBody>


    /**
     * Counts come from the same activities/get route as callGetActivitiesForDetail, converted into
     * a count model.
     */
    @GET("activities/get")
    fun fetchActivityCounts(
            @QueryMap param: Map<String, @JvmSuppressWildcards Any?>
    ): Call<ActivityCountResponse>


    /**
     * Sends the approval request as query parameters on a POST with no body.
     */
    @POST("/wtp/obtain/deadline/approval")
    fun sendForApprovalTime(@QueryMap param: Map<String, @JvmSuppressWildcards Any?>): Call<BasicResponse>


}
