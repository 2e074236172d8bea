/*
 * Shows a modal list of tags the user can pick from, with a title, a message and two captioned
 * buttons, and reports the outcome over the dialogs event bus. The caller builds it with
 * newAddTagsDialog, hands in the tag list with bindTagList, and calls refresh after changing that
 * list. onCreateDialog wires the views and passes the list to an AddTagsRecyclerAdapter, which
 * keeps the selection. The save button posts the adapter's selected positions, while the cancel
 * button and cancelling the dialog post a CANCEL event without positions.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.MKTag;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.BaseDialog;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.DialogsEventBus;

import java.util.ArrayList;
import java.util.List;

public class AddTagsDialog extends BaseDialog {

    protected static final String ARG_TITLE = "ARG_TITLE";
    protected static final String ARG_MESSAGE = "ARG_MESSAGE";
    protected static final String ARG_POSITIVE_BUTTON_CAPTION = "ARG_POSITIVE_BUTTON_CAPTION";
    protected static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";

    private TextView mDialogTitle;
    private TextView mDialogMessage;

    private AppCompatButton mDialogBtnPositive;
    private AppCompatButton mDialogBtnNegative;

    private RecyclerView mRecyclerView;
    private AddTagsRecyclerAdapter mAddTagsRecyclerAdapter;

    private DialogsEventBus mDialogsEventBus;

    /**
     * Starts as an empty list so refresh and onCreateDialog have a list to read even if
     * bindTagList is never called; the caller's list replaces it by reference, not as a copy.
     */
    private List<MKTag> mTagList = new ArrayList<>();

    /**
     * Public and without arguments so the framework can rebuild the dialog after a configuration
     * change; create new instances with newAddTagsDialog, which sets the arguments onCreateDialog
     * requires.
     */
    public AddTagsDialog() {
    }

    /**
     * Packs the four captions into the arguments under the ARG_ keys for onCreateDialog to read
     * back; a dialog made with the bare constructor has no arguments and throws there.
     */
    public static AddTagsDialog newAddTagsDialog(String title, String message,
                                                 String positiveButtonCaption,
                                                 String negativeButtonCaption) {
        AddTagsDialog dialogFragment = new AddTagsDialog();

        Bundle args = new Bundle(3);

        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE_BUTTON_CAPTION, positiveButtonCaption);
        args.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeButtonCaption);

        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per instance; onCancel and both button handlers post to this bus, so it must be
        // in place before any of them can run.
        mDialogsEventBus = getCompositionRoot().getDialogsEventBus();
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Guards the getArguments reads below, since without arguments there are no captions to
        // show.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }

        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_addtags);
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialogTitle = dialog.findViewById(R.id.addtagsdialog_txt_title);
        mDialogMessage = dialog.findViewById(R.id.addtagsdialog_txt_message);
        mDialogBtnPositive = dialog.findViewById(R.id.addtagsdialog_btn_positive);
        mDialogBtnNegative = dialog.findViewById(R.id.addtagsdialog_btn_negative);

        mRecyclerView = dialog.findViewById(R.id.addtagsdialog_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each call builds a fresh adapter, so a selection held by an earlier one is dropped, for
        // example when the dialog is rebuilt after a configuration change.
        mAddTagsRecyclerAdapter = new AddTagsRecyclerAdapter(getCompositionRoot().getToastHelper(),
                getCompositionRoot().getBaseViewFactory());
        mRecyclerView.setAdapter(mAddTagsRecyclerAdapter);

        mDialogTitle.setText(getArguments().getString(ARG_TITLE));
        mDialogMessage.setText(getArguments().getString(ARG_MESSAGE));
        mDialogBtnPositive.setText(getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION));
        mDialogBtnNegative.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION));

        mDialogBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClicked();
            }
        });

        mDialogBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClicked();
            }
        });

        // The adapter gets the list reference held at this moment; a list bound later through
        // bindTagList reaches refresh's empty check but not the adapter, so the shown rows change
        // only when this same list is edited in place.
        mAddTagsRecyclerAdapter.bindTagList(mTagList);

        return dialog;
    }

    /**
     * Must run before the dialog is created for these tags to reach the adapter.
     */
    public void bindTagList(List<MKTag> tagList){
        mTagList = tagList;
    }

    /**
     * Does nothing until onCreateDialog has built the adapter; after that it hides the list when
     * empty, using INVISIBLE so the list keeps its space in the layout, and redraws every row.
     */
    public void refresh(){
        if (mAddTagsRecyclerAdapter != null){
            if (mTagList.size() != 0){
                mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
            mAddTagsRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs when the dialog is cancelled, such as by the back button; dismiss() in the button
        // handlers below does not trigger onCancel, so a button click does not post a second
        // event.
        mDialogsEventBus.postEvent(new AddTagsDialogEvent(AddTagsDialogEvent.Button.CANCEL));
    }

    protected void onPositiveButtonClicked() {
        dismiss();
        // Posts the adapter's own selection set, not a copy; it holds row indexes into the bound
        // list, at most MAX_TRACKED_TAGS of them and possibly none.
        mDialogsEventBus.postEvent(
                new AddTagsDialogEvent(AddTagsDialogEvent.Button.SAVE,
                        mAddTagsRecyclerAdapter.getSelectedPositions()));
    }

    protected void onNegativeButtonClicked() {
        dismiss();
        // Uses the constructor without positions, so receivers get null from
        // getSelectedTagsPositions for CANCEL events posted here.
        mDialogsEventBus.postEvent(new AddTagsDialogEvent(AddTagsDialogEvent.Button.CANCEL));
    }
}
