/*
 * Handles a pick from an account list dialog by copying the entry at the clicked index of the
 * activity's googleAccounts into userEmail, then opening the sign-up form.
 */
package com.dorravex.ui.offerings;

import android.content.DialogInterface;

import com.dorravex.custom.AppDebugLog;

class AccountChoiceListener implements DialogInterface.OnClickListener{
    final DiscussionActivity discussion;

    AccountChoiceListener(DiscussionActivity discussionActivity) {
        discussion = discussionActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked position indexes googleAccounts directly, so the dialog items must be listed
        // in the same order as that array.
        discussion.userEmail = discussion.googleAccounts[i];
        AppDebugLog.println("userEmail In showAccountSelectionDialog : " + discussion.userEmail);
        discussion.showSignUpView();
    }
}
