package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * The activity that hosts the contact list shows the details of the contact chosen there
 * ("name", "_id", "lookup").
 */
interface ContactDetailsCallback {
	void onContactSelected(Bundle contact);
}
