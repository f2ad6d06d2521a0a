/*
 * Connects conversation HTTP calls, socket message actions and the local message table that every
 * path writes to or clears. The create, get and read calls go through safeApiCall, and their
 * status strings are mapped to RepoResult. The message calls build a socket action, wire it with
 * fresh emitter, listener and error providers, and attach callback objects that hold the suspended
 * Continuation. They then execute the action in a coroutine launched on that continuation's
 * context, and the callback resumes the caller. Received messages are inserted through messageDao,
 * so the LiveData that getMessages returns reflects them once stored.
 */
package com.lanmenia.app.feature.messaging.conversation.repository

import androidx.lifecycle.LiveData
import com.lanmenia.app.app.App
import com.lanmenia.app.base.network.ApiError
import com.lanmenia.app.base.network.ApiResult
import com.lanmenia.app.base.repository.RepoResult
import com.lanmenia.app.database.dao.message.MessageDao
import com.lanmenia.app.database.messaging.entity.Message
import com.lanmenia.app.database.messaging.entity.Sender
import com.lanmenia.app.feature.messaging.conversation.api.model.Conversation
import com.lanmenia.app.feature.messaging.conversation.api.model.ConversationRespMember
import com.lanmenia.app.feature.messaging.conversation.api.model.response.ConversationCreateResponse
import com.lanmenia.app.feature.messaging.conversation.api.model.response.ConversationGetResponse
import com.lanmenia.app.feature.messaging.conversation.api.model.response.ConversationReadResponse
import com.lanmenia.app.feature.messaging.conversation.api.model.request.ConversationCreatePayload
import com.lanmenia.app.feature.messaging.conversation.api.model.request.ConversationsReadPayload
import com.lanmenia.app.feature.messaging.conversation.remote.ConversationApi
import com.lanmenia.app.feature.messaging.conversation.util.gps.GpsAttachmentHelper
import com.lanmenia.app.socket.ApiRequestHandler
import com.lanmenia.app.socket.api.messaging.messages.MessagesGetArray
import com.lanmenia.app.socket.api.messaging.messages.MessagesGetArrayChanged
import com.lanmenia.app.socket.api.messaging.messages.Send
import com.lanmenia.app.socket.api.messaging.messages.emitter.MessagesEmitterProvider
import com.lanmenia.app.socket.api.messaging.messages.struct.MessagesFieldGps
import com.lanmenia.app.socket.api.messaging.messages.struct.MessagesGetArrayChangedRe
import com.lanmenia.app.socket.api.messaging.messages.struct.MessagesGetArrayRe
import com.lanmenia.app.socket.api.messaging.messages.struct.MessagesItem
import com.lanmenia.app.socket.api.messaging.messages.struct.SendRe
import com.lanmenia.app.socket.core.failure.handler.ErrorCallbackProvider
import com.lanmenia.app.socket.core.response.listener.ResponseListenerProvider
import com.lanmenia.app.socket.core.result.SocketError
import com.lanmenia.app.socket.core.result.callback.SocketErrorCallback
import com.lanmenia.app.socket.core.result.callback.SocketSuccessCallback
import com.lanmenia.app.utils.DateUtil
import gr.onlinegps.R
import java.util.Calendar
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * apiService serves the HTTP calls and apiRequestHandler runs socket actions. The nested callback
 * classes reach messageDao and the private helpers through their repo reference.
 */
class ConversationRepoImpl(private val apiService: ConversationApi, private val apiRequestHandler: ApiRequestHandler, private val messageDao: MessageDao) : ConversationRepo() {
  /**
   * A transport error from safeApiCall is returned as it is. A "failed" status becomes a
   * create-specific resource error, and "success" returns the server's conversation list.
   */
  override suspend fun createConversation(key: String, workspaceId: Int?, members: List<ConversationRespMember>, message: String): RepoResult<List<Conversation>> {
    // create payload
    val payload: ConversationCreatePayload = ConversationCreatePayload.create(workspaceId, members, message)
    // make request
    val result: ApiResult<ConversationCreateResponse> = safeApiCall { apiService.createConversation(key, payload) }
    // handle result
    result.error()?.let { return RepoResult(error = it) }
    result.data()?.let {
      when (it.status()) {
        "failed" -> return RepoResult(error = ApiError.ResourceError(R.string.error_conversation_create))
        "success" -> return RepoResult(it.data())
        else -> {}
      }
    }
    // Reached when the response has no data or its status is neither "failed" nor "success".
    return RepoResult(error = ApiError.ResourceError())
  }
  
  /**
   * Follows the same status mapping as createConversation, but a "failed" status also carries the
   * server's message text into the error.
   */
  override suspend fun getConversation(key: String, conversationId: Int): RepoResult<Conversation> {
    // make request
    val result: ApiResult<ConversationGetResponse> = safeApiCall { apiService.getConversation(key, conversationId) }
    // handle result
    result.error()?.let {
      // Only a NoConnectionError clears the stored messages for this conversation; the error is
      // returned in every case.
      if (it is ApiError.NoConnectionError)
        messageDao.clearConversation(conversationId)
      return RepoResult(error = it)
    }
    result.data()?.let {
      when (it.status()) {
        "failed" -> return RepoResult(error = ApiError.ResourceError(R.string.error_conversation_get, it.message()))
        "success" -> return RepoResult(it.data())
        else -> {}
      }
    }
    return RepoResult(error = ApiError.ResourceError())
  }
  
  /**
   * The LiveData and the local hasMore flag are read before the socket request, so both success
   * and error can resume with cached rows. For example, with limit 20, 25 stored rows give hasMore
   * true and 10 give false.
   */
  override suspend fun getMessages(key: String?, conversationId: Int, limit: Int, lastMessageId: Int?): RepoResult<Messages> {
    // get initial data
    val data: LiveData<List<Message>> = messageDao.getMessages(conversationId, limit)
    // check if there are any more to load
    val hasMore: Boolean = messageDao.countMessages(conversationId) >= limit
    // return result
    return suspendCoroutine {
      // create action list
      val messagesGetArray = MessagesGetArray(conversationId, lastMessageId, "prev")
      // Each action gets its own newly provided emitter, response listener and error handler
      // before its callbacks are set.
      messagesGetArray.setup(
          emitter = MessagesEmitterProvider().provide(),
          resLis = ResponseListenerProvider().provide(),
          errorCallback = ErrorCallbackProvider().provide()
      )
      // set callbacks
      messagesGetArray.setErrorCallback(MessagesErrorCallback(
          array = messagesGetArray,
          cont = it,
          repo = this,
          conversationId = conversationId,
          lastMessageId = lastMessageId,
          data = data,
          hasMore = hasMore))
      // On success the received items are stored, and the caller resumes with the local flag OR-ed
      // with the server's flag.
      messagesGetArray.setSuccessCallback(MessagesSuccessCallback(
          cont = it,
          repo = this,
          conversationId = conversationId,
          lastMessageId = lastMessageId,
          data = data,
          hasMore = hasMore))
      // make request
      CoroutineScope(it.context).launch {
        apiRequestHandler.execute(listOf(messagesGetArray))
      }
    }
  }
  
  /**
   * Nothing waits on a reply here: the action is executed and the function returns. The timestamp
   * is formatted by DateUtil.formatServerTime, and errors are only logged.
   */
  override suspend fun getChangedMessages(conversationId: Int, timestamp: Long, fromId: Int, toId: Int) {
    // create action list
    val messagesGetArrayChanged = MessagesGetArrayChanged(
        dateTime = DateUtil.formatServerTime(timestamp),
        conversationId = conversationId,
        fromId = fromId,
        toId = toId
    )
    messagesGetArrayChanged.setup(
        emitter = MessagesEmitterProvider().provide(),
        resLis = ResponseListenerProvider().provide(),
        errorCallback = ErrorCallbackProvider().provide()
    )
    // set callbacks
    messagesGetArrayChanged.setErrorCallback(ChangedMessagesErrorCallback(messagesGetArrayChanged))
    messagesGetArrayChanged.setSuccessCallback(object : SocketSuccessCallback<MessagesGetArrayChangedRe> {
      override fun onSuccess(re: MessagesGetArrayChangedRe?) {
        // A null response is ignored; otherwise its messages are inserted for this conversation.
        re?.let { storeChangedMessages(conversationId, re) }
      }
    })
    // make request
    apiRequestHandler.execute(listOf(messagesGetArrayChanged))
  }
  
  /**
   * Only a NoConnectionError has an effect here: it clears the stored messages for the
   * conversation, and nothing is returned to the caller.
   */
  override suspend fun readConversation(key: String, conversationId: Int) {
    // create payload
    val payload: ConversationsReadPayload = ConversationsReadPayload(conversationId.toString())
    // make request
    val result: ApiResult<ConversationReadResponse> = safeApiCall { apiService.readConversation(key, payload) }
    // handle result
    result.error()?.let {
      if (it is ApiError.NoConnectionError)
        messageDao.clearConversation(conversationId)
    }
    result.data()?.let {
      when (it.status()) {
        "failed" -> {}
        "success" -> {}
        else -> {}
      }
    }
  }
  
  /**
   * When the text holds GPS data, it is sent as a single GPS field with an empty string as
   * content. Otherwise gps and content stay null, and the original text is sent.
   */
  override suspend fun sendMessage(key: String?, conversationId: Int, userId: Int, text: String?, uploadIds: List<Int>?): RepoResult<Any?> {
    // check if text has gps data then parse it, else keep the text as it is
    val gps: MutableList<MessagesFieldGps>?
    var content: String? = null
    if (GpsAttachmentHelper.hasGpsData(text)) {
      // The payload is built with the application context from App.instance, so this does not
      // depend on any screen context.
      gps = mutableListOf(MessagesFieldGps(GpsAttachmentHelper.createPayload(App.instance.applicationContext, text)))
      content = ""
    } else {
      gps = null
    }
    // An empty content string is not null, so the GPS case sends an empty string, while the plain
    // case falls back to text.
    val send = Send(conversationId, gps, content ?: text, uploadIds)
    send.setup(
        emitter = MessagesEmitterProvider().provide(),
        resLis = ResponseListenerProvider().provide(),
        errorCallback = ErrorCallbackProvider().provide()
    )
    // return result
    return suspendCoroutine {
      // set callbacks
      send.setErrorCallback(SendErrorCallback(
          send = send,
          cont = it,
          repo = this,
          content = text,
          conversationId = conversationId,
          uploadIds = uploadIds,
          userId = userId))
      send.setSuccessCallback(SendSuccessCallback(
          cont = it,
          repo = this,
          conversationId = conversationId,
          uploadIds = uploadIds))
      // make request
      CoroutineScope(it.context).launch {
        apiRequestHandler.execute(listOf(send))
      }
    }
  }
  
  /**
   * An empty list returns before any database call. Otherwise each item is converted with the
   * given conversationId and all rows are inserted in one spread call.
   */
  private fun storeMessages(conversationId: Int, list: List<MessagesItem>) {
    if (list.isEmpty()) return
    // create entities
    val data: MutableList<Message> = mutableListOf()
    list.forEach { data.add(Message.fromMessagesItem(conversationId, it)) }
    // store entities
    messageDao.insert(*data.toTypedArray())
  }
  
  private fun storeChangedMessages(conversationId: Int, re: MessagesGetArrayChangedRe) {
    storeMessages(conversationId, re.messages())
  }
  
  /**
   * The OR keeps hasMore true if either source says more exist. For example, if the server says
   * false but 25 of 20 are stored locally, the result is true.
   */
  private fun handleMessagesResponse(cont: Continuation<RepoResult<Messages>>, data: LiveData<List<Message>>, conversationId: Int, hasMore: Boolean, re: MessagesGetArrayRe) {
    // store messages
    storeMessages(conversationId, re.messages())
    // return result with updated flag
    cont.resume(RepoResult(Messages(data, re.hasMore() || hasMore)))
  }
  
  /**
   * The stored reply message is what makes the sent text appear in the LiveData list. A non-null
   * Any marks success.
   */
  private fun handleSendResponse(cont: Continuation<RepoResult<Any?>>, conversationId: Int, re: SendRe) {
    // store data
    re.message()?.also {
      storeMessages(conversationId, listOf(it))
      cont.resume(RepoResult(Any()))
      // Returning here keeps the continuation from being resumed a second time by the parse-error
      // line below.
      return
    }
    // Can't parse response
    cont.resume(RepoResult(error = ApiError.ResourceError()))
  }
  
  /**
   * Builds a local row with status SENT and state FAILED, stamped with the current time. Its
   * workspace comes from settings(), and gpsData and uploadIds are null, so attachments are not
   * kept on the failed row.
   */
  private fun createFailedMessage(conversationId: Int, userId: Int, content: String?): Message =
      Message(
          workspaceId = settings().workspaceId(),
          conversationId = conversationId,
          status = Message.Status.SENT,
          state = Message.State.FAILED,
          sender = Sender.fromUserId(userId),
          senderName = null,
          senderNick = null,
          date = Calendar.getInstance().timeInMillis,
          content = content,
          gpsData = null,
          uploadIds = null)
  
  
  /**
   * Maps each SocketError case to an ApiError with a get-messages error string, then resumes with
   * both the cached data and that error.
   */
  private class MessagesErrorCallback(private val array: MessagesGetArray, private val cont: Continuation<RepoResult<Messages>>, private val repo: ConversationRepoImpl, private val conversationId: Int, private val lastMessageId: Int?, private val data: LiveData<List<Message>>, private val hasMore: Boolean) : SocketErrorCallback {
    override fun onError(error: SocketError) {
      Timber.e("${array.methodName()} - api error $error")
      // handle error
      val returnError: ApiError = when (error) {
        SocketError.Unauthorized -> ApiError.UnauthorizedError()
        is SocketError.Server -> ApiError.ServerError()
        // Disconnected clears the conversation's stored messages, while Unavailable maps to the
        // same error without clearing.
        SocketError.Disconnected -> {
          repo.messageDao.clearConversation(conversationId)
          ApiError.NoConnectionError()
        }
        SocketError.Forbidden -> ApiError.ForbiddenError()
        SocketError.Unavailable -> ApiError.NoConnectionError()
        is SocketError.Message -> ApiError.ResourceError(R.string.error_messages_get, error.text())
      }
  
      // Carries data and error together, so the caller can keep showing cached rows while
      // reporting the failure.
      cont.resume(RepoResult(Messages(data, hasMore), returnError))
    }
  }
  
  /**
   * Delegates a non-null response to handleMessagesResponse with the values captured when the
   * request was built.
   */
  private class MessagesSuccessCallback(private val cont: Continuation<RepoResult<Messages>>, private val repo: ConversationRepoImpl, private val conversationId: Int, private val lastMessageId: Int?, private val data: LiveData<List<Message>>, private val hasMore: Boolean) : SocketSuccessCallback<MessagesGetArrayRe> {
    override fun onSuccess(re: MessagesGetArrayRe?) {
      re?.also { repo.handleMessagesResponse(cont, data, conversationId, hasMore, it) }
    }
  }
  
  /**
   * Only logs the method name and error, because getChangedMessages has no caller waiting on a
   * result.
   */
  private class ChangedMessagesErrorCallback(private val changed: MessagesGetArrayChanged) : SocketErrorCallback {
    override fun onError(error: SocketError) {
      Timber.e("${changed.methodName()} - api error $error")
    }
  }
  
  /**
   * Uses the same error mapping as MessagesErrorCallback, but with the send-specific error string
   * for server messages.
   */
  private class SendErrorCallback(private val send: Send, private val cont: Continuation<RepoResult<Any?>>, private val repo: ConversationRepoImpl, private val content: String?, private val conversationId: Int, private val uploadIds: List<Int>?, private val userId: Int) : SocketErrorCallback {
    override fun onError(error: SocketError) {
      Timber.e(send.methodName() + " - api error " + error)
      // handle error
      val returnError: ApiError = when (error) {
        SocketError.Unauthorized -> ApiError.UnauthorizedError()
        is SocketError.Server -> ApiError.ServerError()
        SocketError.Disconnected -> {
          repo.messageDao.clearConversation(conversationId)
          ApiError.NoConnectionError()
        }
        SocketError.Forbidden -> ApiError.ForbiddenError()
        SocketError.Unavailable -> ApiError.NoConnectionError()
        is SocketError.Message -> ApiError.ResourceError(R.string.error_message_send, error.text())
      }
      // set failed state if NOT connection error
      if (returnError !is ApiError.NoConnectionError) {
        repo.messageDao.insert(repo.createFailedMessage(conversationId, userId, content))
      }
  
      // Resumes with the error only; no row exists for connection errors.
      cont.resume(RepoResult(error = returnError))
    }
  }
  
  /**
   * Delegates a non-null reply to handleSendResponse, which stores the returned message and
   * resumes the caller.
   */
  private class SendSuccessCallback(private val cont: Continuation<RepoResult<Any?>>, private val repo: ConversationRepoImpl, private val conversationId: Int, private val uploadIds: List<Int>?) : SocketSuccessCallback<SendRe> {
    override fun onSuccess(re: SendRe?) {
      re?.also { repo.handleSendResponse(cont, conversationId, it) }
    }
  }
}
