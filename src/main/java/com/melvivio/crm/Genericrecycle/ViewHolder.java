/*
 * Caches view references for one RecyclerView row and forwards taps on the row's container to a
 * callback along with the row's adapter position. The constructor looks up every view by id once.
 * Any id missing from the inflated layout leaves its field null, so this one holder class serves
 * several row layouts, and callers must null-check whichever views they use. Clicks go through
 * OnSingleClickListener, which drops any click that comes within 2000 ms of the previous one on
 * the same listener; a dropped click still restarts that window.
 */
package com.melvivio.crm.Genericrecycle;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivio.crm.R;
import com.melvivio.crm.Utils.OnSingleClickListener;

public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Final and set only in the constructor, but it is still null when the row layout has no
     * title_document view.
     */
    public final TextView title_document;


    public TextView doc_name;
    public LinearLayout dropview_ll;
    public TextView header_name,timeline_username,timeline_time,timeline_detail,tvHeader,nameText,created_date,useremail,username,count_doc;
    public ImageView dot_doc, folder_img,folder_img_dp,folder_icn_img,drop_icn,dot_doc_icon,timeline_user_pic;
    public RecyclerView child_search;
    public LinearLayout grid_bg;
    public RelativeLayout grid_ll,header;
    public TextView doc_name_icon;
    public ImageView folder_img_icn;
    public LinearLayout parentView;
    public RelativeLayout parentViewRL;
    public TextView document_type;
    public ImageView favorite_doc;
    public Spinner user_view_right;
    public RelativeLayout bg_doc_file;

    /**
     * itemclick is called without a null check, so it must be non-null whenever the layout has
     * parentView or parentView_RL.
     */
    public ViewHolder(Context mcContext, View itemView,  GenericAdapter.OnRecyclerItemClicked itemclick) {

        super(itemView);

        // findViewById returns null for an id that is absent from this itemView's hierarchy, which
        // is why the fields below may be null.
        title_document = itemView.findViewById(R.id.title_document);


        parentView= itemView.findViewById(R.id.parentView);

        parentViewRL= itemView.findViewById(R.id.parentView_RL);
        bg_doc_file=itemView.findViewById(R.id.bg_doc_file);

        doc_name= itemView.findViewById(R.id.doc_name);
        tv_detail= itemView.findViewById(R.id.tv_detail);
        header_name = itemView.findViewById(R.id.header_name);
        folder_img = itemView.findViewById(R.id.folder_img);
        folder_img_dp = itemView.findViewById(R.id.folder_img_dp);
        folder_icn_img = itemView.findViewById(R.id.folder_icn_img);
        dot_doc = itemView.findViewById(R.id.dot_doc);
        useremail = itemView.findViewById(R.id.useremail);
        username = itemView.findViewById(R.id.username);
        user_view_right = itemView.findViewById(R.id.user_view_right);
        count_doc = itemView.findViewById(R.id.count_doc);
        document_type = itemView.findViewById(R.id.document_type);
        favorite_doc = itemView.findViewById(R.id.favorite_doc);
        created_date = itemView.findViewById(R.id.created_date);
        dropview_ll = itemView.findViewById(R.id.dropview_ll);
        timeline_user_pic = itemView.findViewById(R.id.timeline_user_pic);
        timeline_username = itemView.findViewById(R.id.timeline_username);
        timeline_time = itemView.findViewById(R.id.timeline_time);
        timeline_detail = itemView.findViewById(R.id.timeline_detail);
        tvHeader = itemView.findViewById(R.id.tvHeader);
        nameText = itemView.findViewById(R.id.nameText);
        drop_icn = itemView.findViewById(R.id.drop_icn);
        header = itemView.findViewById(R.id.header);
        grid_bg = itemView.findViewById(R.id.grid_bg);
        grid_ll = itemView.findViewById(R.id.grid_ll);
        folder_img_icn = itemView.findViewById(R.id.folder_img_icn);
        dot_doc_icon = itemView.findViewById(R.id.dot_doc_icon);
        doc_name_icon = itemView.findViewById(R.id.doc_name_icon);
        child_search = itemView.findViewById(R.id.child_search);



        // Only one container gets the listener: when both ids exist, parentView wins and
        // parentViewRL receives no click handler.
        if (parentView != null) {
            parentView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The position is read at click time rather than bind time, so it follows
                    // later inserts or removals and can be RecyclerView.NO_POSITION while the row
                    // is being removed.
                    itemclick.onItemClicked(v, getAdapterPosition());
                }
            });
        }else if (parentViewRL != null) {
            parentViewRL.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    itemclick.onItemClicked(v, getAdapterPosition());
                }
            });
        }




    }


    /**
     * Declared here but assigned in the constructor along with the other views.
     */
    public TextView tv_detail;
    public LinearLayout folder_tile_ll;




}
