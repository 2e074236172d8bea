/*
 * A dialog that lists tracked tags and reports the user's choice on the dialog event bus as a
 * NavigateTagDialogEvent: TAGSELECTED with the tag, or CANCEL. Callers build it with
 * newNavigateDialog, which stores the title, message and button caption as arguments that
 * onCreateDialog reads. The tag list given to bindTagList is kept by reference and passed to the
 * adapter when the dialog view is built. Callers can therefore change that list and call refresh
 * to redraw the rows.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.BaseDialog;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;

import java.util.ArrayList;
import java.util.List;

public class NavigateTagDialog extends BaseDialog implements NavigateTagDialogRecyclerAdapter.Listener {


    protected static final String ARG_TITLE = "ARG_TITLE";
    protected static final String ARG_MESSAGE = "ARG_MESSAGE";
    protected static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";

    private NavigateTagDialogRecyclerAdapter mNavigateTagRecyclerAdapter;
    /**
     * Starts empty so the adapter has a non-null list even if bindTagList is never called.
     */
    private List<TrackedTag> mTagList = new ArrayList<>();

    private TextView mDialogTitle;
    private TextView mDialogMessage;
    private AppCompatButton mDialogBtnNegative;
    private RecyclerView mRecyclerView;

    private DialogsEventBus mDialogsEventBus;


    /**
     * Public and without arguments so the framework can rebuild the dialog after a configuration
     * change; create new instances with newNavigateDialog, which sets the arguments that
     * onCreateDialog requires.
     */
    public NavigateTagDialog() {
    }

    public static NavigateTagDialog newNavigateDialog(String title, String message, String negativeButtonCaption) {

        NavigateTagDialog dialog = new NavigateTagDialog();

        // The bundle capacity of 3 matches the three string arguments.
        Bundle args = new Bundle(3);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeButtonCaption);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus is fetched here, before any cancel or click can post to it.
        mDialogsEventBus = getCompositionRoot().getDialogsEventBus();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Instances made without newNavigateDialog have no arguments and fail here instead of
        // showing empty texts.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_navigatetag);
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialogTitle = dialog.findViewById(R.id.navigatetagdialog_txt_title);
        mDialogMessage = dialog.findViewById(R.id.navigatetagdialog_txt_message);
        mDialogBtnNegative = dialog.findViewById(R.id.navigatetagdialog_btn_negative);
        mRecyclerView = dialog.findViewById(R.id.navigatetagdialog_recycler);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mNavigateTagRecyclerAdapter = new NavigateTagDialogRecyclerAdapter(this,getCompositionRoot().getBaseViewFactory());

        //set the adapter to the RecyclerView
        mRecyclerView.setAdapter(mNavigateTagRecyclerAdapter);

        mDialogTitle.setText(getArguments().getString(ARG_TITLE));
        mDialogMessage.setText(getArguments().getString(ARG_MESSAGE));
        mDialogBtnNegative.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION));

        mDialogBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeButtonClicked();
            }
        });


        // Passes the current list reference; a list given to bindTagList after this point reaches
        // the adapter only when the dialog is created again.
        mNavigateTagRecyclerAdapter.bindTagList(mTagList);

        return dialog;
    }


    /**
     * Keeps the caller's list without copying it; later changes to it show up after refresh.
     */
    public void bindTagList(List<TrackedTag> tagList){
        mTagList = tagList;
    }


    /**
     * Does nothing before onCreateDialog has created the adapter.
     */
    public void refresh(){
        if(mNavigateTagRecyclerAdapter!=null){
            mNavigateTagRecyclerAdapter.notifyDataSetChanged();
        }

    }



    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mDialogsEventBus.postEvent(new NavigateTagDialogEvent(NavigateTagDialogEvent.Button.CANCEL));
    }

    protected void onNegativeButtonClicked() {
        // dismiss does not trigger onCancel, so the CANCEL event is posted here explicitly and
        // goes out once per click.
        dismiss();
        mDialogsEventBus.postEvent(new NavigateTagDialogEvent(NavigateTagDialogEvent.Button.CANCEL));
    }


    // Callback when a Tag is clicked
    @Override
    public void onTagClicked(TrackedTag tag) {
        // Closes the dialog and posts TAGSELECTED with the clicked tag.
        dismiss();
        mDialogsEventBus.postEvent(new NavigateTagDialogEvent(NavigateTagDialogEvent.Button.TAGSELECTED,tag));
    }

}
