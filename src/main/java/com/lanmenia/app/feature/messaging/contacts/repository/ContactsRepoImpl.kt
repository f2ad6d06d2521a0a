/*
 * Fetches the contact list for a key through safeApiCall and turns the response into a RepoResult
 * that holds either the contacts or an ApiError.
 */
package com.lanmenia.app.feature.messaging.contacts.repository

import com.lanmenia.app.base.network.ApiError
import com.lanmenia.app.base.repository.RepoResult
import com.lanmenia.app.feature.messaging.contacts.api.ContactsApi
import com.lanmenia.app.feature.messaging.contacts.model.Contact
import gr.onlinegps.R

class ContactsRepoImpl(private val apiService: ContactsApi) : Repository() {

    override suspend fun getContacts(key: String): RepoResult<List<Contact>> =
        safeApiCall(call = { apiService.getContacts(key) }).run {
            if (error != null)
                RepoResult(null, error)
            else
                data.let {
                    // A transport error passes through as is. A "failed" status gets the
                    // contacts-listing message, while null data or any other status gets a default
                    // ResourceError.
                    when (it?.status) {
                        "success" -> RepoResult(it.contacts, null)
                        "failed" -> RepoResult(null, ApiError.ResourceError(R.string.error_contacts_listing))
                        else -> RepoResult(null, ApiError.ResourceError())
                    }
                }
        }
}
