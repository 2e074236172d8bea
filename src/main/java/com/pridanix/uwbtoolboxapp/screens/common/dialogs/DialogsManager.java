/*
 * Builds and shows the app's dialog fragments through one FragmentManager, taking every title,
 * message and button label from string resources via the held Context. Each show method creates a
 * dialog through its static factory and shows it under the caller's tag. Dialogs that need data
 * get it bound immediately after show. The update methods later search the manager's fragments for
 * that same tag to refresh a dialog that is still showing. Info and prompt dialogs are not kept
 * after show, so this class holds no reference to any open dialog.
 */
package com.pridanix.uwbtoolboxapp.screens.common.dialogs;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pridanix.uwbtoolboxapp.R;
import com.pridanix.uwbtoolboxapp.model.MKTag;
import com.pridanix.uwbtoolboxapp.model.TrackedTag;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.infodialog.InfoDialog;
import com.pridanix.uwbtoolboxapp.screens.common.dialogs.promptdialog.PromptDialog;
import com.pridanix.uwbtoolboxapp.screens.tracker.addtagsdialog.AddTagsDialog;
import com.pridanix.uwbtoolboxapp.screens.tracker.navigatetagdialog.NavigateTagDialog;
import com.pridanix.uwbtoolboxapp.screens.tracker.trackerdialogs.confirmremovedialog.RemoveTagDialog;

import java.util.List;

public class DialogsManager {

    /**
     * Used only to resolve string resource ids into dialog texts.
     */
    private Context mContext;
    /**
     * Every dialog is shown into this manager, and the update methods search its current
     * fragments.
     */
    private FragmentManager mFragmentManager;

    public DialogsManager(Context context, FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
    }


    /**
     * The tag names the shown fragment so it can be found later through the FragmentManager.
     */
    public void showExampleInfoDialog(String tag){
        InfoDialog.newInfoDialog(getString(R.string.example_title),
                getString(R.string.example_message),
                getString(R.string.example_button_text)).show(mFragmentManager, tag);
    }

    /**
     * trackedTag must be non-null because its name is read here and inserted into the message
     * resource with String.format.
     */
    public void showConfirmDeleteTag(String tag, TrackedTag trackedTag){
        RemoveTagDialog dialog = RemoveTagDialog.newRemoveTagDialog(getString(R.string.confirmremovetagdialog_title),
                String.format(getString(R.string.confirmremovetagdialog_message), trackedTag.getName()),
                getString(R.string.confirmremovetagdialog_positive_button_text),
                getString(R.string.confirmremovetagdialog_negative_button_text));

        // show commits the fragment transaction without running it at once, so bindTag reaches
        // this instance before its lifecycle callbacks normally run.
        dialog.show(mFragmentManager, tag);
        dialog.bindTag(trackedTag);
    }

    public void showNoTagTrackedDialog(String tag){
        InfoDialog.newInfoDialog(getString(R.string.notagselecteddialog_title),
                getString(R.string.notagselecteddialog_message),
                getString(R.string.notagselecteddialog_positive_button_text)).show(mFragmentManager, tag);
    }

    /**
     * Call updateAddTagsDialog with the same tag string so the refresh can find this dialog.
     */
    public void showAddTagsDialog(String tag, List<MKTag> tags){
        AddTagsDialog dialog = AddTagsDialog.newAddTagsDialog(getString(R.string.addtagsdialog_title),
                getString(R.string.addtagsdialog_message),
                getString(R.string.addtagsdialog_positive_button_text),
                getString(R.string.addtagsdialog_negative_button_text));
        dialog.show(mFragmentManager, tag);
        dialog.bindTagList(tags);
    }


    public void updateAddTagsDialog(String tag){
        // getFragments lists only fragments already added, so calling this before a pending show
        // transaction has executed finds nothing to refresh.
        for(Fragment fragment : mFragmentManager.getFragments()){
            // tag.equals is called on the argument, so tag must be non-null; fragments with a null
            // tag fail the match. Every AddTagsDialog under that tag is refreshed, not just the
            // first one found.
            if(tag.equals(fragment.getTag()) && fragment instanceof AddTagsDialog){
                ((AddTagsDialog) fragment).refresh();
            }
        }
    }

    /**
     * Same show-then-bind order as showAddTagsDialog; this factory takes only a negative button
     * label after the title and message.
     */
    public void showNavigateTagDialog(String tag, List<TrackedTag> tags){
        NavigateTagDialog dialog = NavigateTagDialog.newNavigateDialog(getString(R.string.navigatetagdialog_title),
                getString(R.string.navigatetagdialog_message),
                getString(R.string.navigatetagdialog_negative_button_text));
        dialog.show(mFragmentManager, tag);
        dialog.bindTagList(tags);
    }


    /**
     * Mirrors updateAddTagsDialog but refreshes only NavigateTagDialog instances, so an
     * AddTagsDialog sharing the tag is left alone.
     */
    public void updateNavigateTagsDialog(String tag){
        for(Fragment fragment : mFragmentManager.getFragments()){
            if(tag.equals(fragment.getTag()) && fragment instanceof NavigateTagDialog){
                ((NavigateTagDialog) fragment).refresh();
            }
        }
    }


    /**
     * Uses the three-argument PromptDialog factory, which takes a title, a message and a single
     * positive label.
     */
    public void showUsbDeviceNotConnectedDialog(String tag){
        PromptDialog.newPromptDialog(getString(R.string.nousbdevicenotconnecteddialog_title),
                getString(R.string.nousbdevicenotconnecteddialog_message),
                getString(R.string.nousbdevicenotconnecteddialog_positive_button_text)).show(mFragmentManager, tag);

    }

    public void showUsbPermissionRejectedDialog(String tag){
        PromptDialog.newPromptDialog(getString(R.string.usbpermissionrejecteddialog_title),
                getString(R.string.usbpermissionrejecteddialog_message),
                getString(R.string.usbpermissionrejecteddialog_positive_button_text)).show(mFragmentManager, tag);
    }


    /**
     * Uses the four-argument PromptDialog factory, adding a negative label after the positive one.
     */
    public void showDistanceAlertAppFailed(String tag){
        PromptDialog.newPromptDialog(getString(R.string.distancealertappfaileddialog_title),
                getString(R.string.distancealertappfaileddialog_message),
                getString(R.string.distancealertappfaileddialog_positive_button_text),
                getString(R.string.distancealertappfaileddialog_negative_button_text)

                ).show(mFragmentManager, tag);
    }


    /**
     * Two-button prompt built the same way as showDistanceAlertAppFailed, with its own resources.
     */
    public void showTrackerAppFailed(String tag){
        PromptDialog.newPromptDialog(getString(R.string.trackerappfaileddialog_title),
                getString(R.string.trackerappfaileddialog_message),
                getString(R.string.trackerappfaileddialog_positive_button_text),
                getString(R.string.trackerappfaileddialog_negative_button_text)

        ).show(mFragmentManager, tag);
    }


    /**
     * Two-button prompt like the two above.
     */
    public void showBleScanFailed(String tag){
        PromptDialog.newPromptDialog(getString(R.string.blescanfaileddialog_title),
                getString(R.string.blescanfaileddialog_message),
                getString(R.string.blescanfaileddialog_positive_button_text),
                getString(R.string.blescanfaileddialog_negative_button_text)
        ).show(mFragmentManager, tag);
    }


    /**
     * One-button prompt: only a positive label follows the title and message.
     */
    public void showUwbInterfaceCommunicationErrorDialog(String tag){
        PromptDialog.newPromptDialog(getString(R.string.uwbinterfacecommunicationerrordialog_title),
                getString(R.string.uwbinterfacecommunicationerrordialog_message),
                getString(R.string.uwbinterfacecommunicationerrordialog_positive_button_text)
        ).show(mFragmentManager, tag);
    }


    /**
     * One-button prompt with its own title, message and positive label resources.
     */
    public void showCameraPermissionDeclinedDialog(String tag){
        PromptDialog.newPromptDialog(getString(R.string.camerapermissiondeclineddialog_title),
                getString(R.string.camerapermissiondeclineddialog_message),
                getString(R.string.camerapermissiondeclineddialog_positive_button_text)
        ).show(mFragmentManager, tag);
    }


    /**
     * Same shape as showCameraPermissionDeclinedDialog but reads a separate set of string
     * resources, so its texts can differ.
     */
    public void showCameraPermissionDeclinedDontAskAgainDialog(String tag){
        PromptDialog.newPromptDialog(getString(R.string.camerapermissiondeclineddonttaskagaindialog_title),
                getString(R.string.camerapermissiondeclineddonttaskagaindialog_message),
                getString(R.string.camerapermissiondeclineddonttaskagaindialog_positive_button_text)
        ).show(mFragmentManager, tag);
    }

    /**
     * Every dialog text in this class is resolved here through the held Context.
     */
    private String getString(int rid){
        return mContext.getString(rid);
    }
}
