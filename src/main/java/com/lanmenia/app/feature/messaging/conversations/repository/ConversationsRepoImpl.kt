/*
 * Fetches conversations for a key and an optional workspace through ConversationsApi and turns the
 * response into a RepoResult that carries either the list or an error. The call error is checked
 * first, and then the body's status chooses between the conversations and a generic ResourceError.
 */
package com.lanmenia.app.feature.messaging.conversations.repository

import com.lanmenia.app.base.network.ApiError
import com.lanmenia.app.base.repository.RepoResult
import com.lanmenia.app.feature.messaging.conversation.api.model.Conversation
import com.lanmenia.app.feature.messaging.conversations.api.ConversationsApi
import com.lanmenia.app.feature.messaging.conversations.api.ConversationsResponse

/**
 * Impl of [ConversationsRepo] - uses [ConversationsApi] to fetch data remotely
 */
class ConversationsRepoImpl(private val apiService: ConversationsApi) : ConversationsRepo() {
    override suspend fun getConversations(
        key: String,
        workspaceId: Int?
    ): RepoResult<List<Conversation>> {
        val callResult = safeApiCall { apiService.getConversations(key, workspaceId) }

        // A call-level error is returned unchanged and takes precedence over any body.
        callResult.error?.let {
            return RepoResult(null, it)
        }

        callResult.data?.let {
            // The status match is exact and case-sensitive, so "Success" goes to the else branch.
            return when (it.status) {

                "success" -> {
                    RepoResult(it.conversations, null)
                }

                "failed" -> {
                    RepoResult(null, ApiError.ResourceError())
                }

                else -> {
                    RepoResult(null, ApiError.ResourceError())
                }

            }
        } ?: kotlin.run {
            // This is reached only when the call result has neither an error nor data, because
            // each branch above returns.
            return RepoResult(null, ApiError.ResourceError())
        }
    }
}
