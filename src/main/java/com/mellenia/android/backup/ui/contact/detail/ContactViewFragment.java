/*
 * Shows a contact read-only, reusing the parent's view setup but hiding the title bar's right
 * text.
 */
package com.mellenia.android.backup.ui.contact.detail;

import android.view.View;

public class ContactViewFragment extends ContactDetailFragment {

    @Override
    protected void setupView() {
        super.setupView();

        mFragTitleView.setRightText(null, View.GONE);

        contactHeader.bindContact(getActivity(), 1, null, contact);
    }

    /**
     * Empty, so the right and delete actions do nothing on this screen.
     */
    @Override
    public void onRightAction() {
    }

    @Override
    public void onDeleteAction() {
    }
}
