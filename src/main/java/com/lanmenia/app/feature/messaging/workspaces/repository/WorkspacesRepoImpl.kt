/*
 * Fetches the workspaces for a key through WorkspacesApi and maps the response to a RepoResult in
 * the same order as the conversations repository: call error first, then body status, then a
 * missing body.
 */
package com.lanmenia.app.feature.messaging.workspaces.repository

import com.lanmenia.app.base.network.ApiError
import com.lanmenia.app.base.repository.RepoResult
import com.lanmenia.app.feature.messaging.workspaces.api.WorkspacesApi
import com.lanmenia.app.feature.messaging.workspaces.api.WorkspacesResponse
import com.lanmenia.app.feature.messaging.workspaces.model.Workspace

/**
 * Impl of [WorkspacesRepo] - uses [WorkspacesApi] to fetch data remotely
 */
class WorkspacesRepoImpl(private val apiService: WorkspacesApi) : WorkspacesRepo() {
    override suspend fun getWorkspaces(key: String): RepoResult<List<Workspace>> {
        val callResult = safeApiCall { apiService.getWorkspaces(key) }

        callResult.error?.let {
            return RepoResult(null, it)
        }

        callResult.data?.let {
            // Only the status "success" yields the workspace list, and "failed" or any other value
            // gives a ResourceError with null data.
            return when (it.status) {

                "success" -> {
                    RepoResult(it.workspaces, null)
                }

                "failed" -> {
                    RepoResult(null, ApiError.ResourceError())
                }

                else -> {
                    RepoResult(null, ApiError.ResourceError())
                }

            }
        } ?: kotlin.run {
            // A null body without a call error still reports a ResourceError rather than an empty
            // list.
            return RepoResult(null, ApiError.ResourceError())
        }
    }
}
