/*
 * Dialog click handler tied to a DiscussionActivity. Its onClick body is empty, so a click runs no
 * code of its own.
 */
package com.dorravex.ui.offerings;

import android.content.DialogInterface;

class AccountCancelListener implements DialogInterface.OnClickListener{
    final DiscussionActivity discussion;

    AccountCancelListener(DiscussionActivity discussionActivity) {
        discussion = discussionActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
