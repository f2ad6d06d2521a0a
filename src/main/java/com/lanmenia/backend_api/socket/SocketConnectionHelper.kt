/*
 * Opens and closes a socket through SocketManager depending on whether the app is in the
 * foreground, the network is up and the user is logged in. Coming to the foreground opens the
 * socket and starts a connectivity collector, which then opens or closes the socket on network
 * changes. Going to the background closes it. Each open or close runs in a launched coroutine that
 * first checks the State set through setState and drops the request if it would repeat the current
 * state.
 */
package com.lanmenia.backend_api.socket

import com.lanmenia.backend_api.session.UserSession
import com.lanmenia.backend_api.socket.utils.AppLifecycleObserver
import com.lanmenia.backend_api.socket.utils.ConnectivityHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class SocketConnectionHelper(
    private val socketManager: SocketManager,
    private val appLifecycleObserver: AppLifecycleObserver,
    private val connectivityHelper: ConnectivityHelper,
) : CoroutineScope {

    /**
     * Set true when this class asks SocketManager to disconnect, so that the next reconnect call
     * is dropped once; openSocketConnection and reconnect both clear it.
     */
    private var closedByManager: Boolean = false

    /**
     * Guarded by stateLock; apart from the initial DISCONNECTED, only setState changes it.
     */
    private var state: State

    // The monitor for state; state itself is reassigned, so it cannot serve as one.
    private val stateLock = Any()

    // The one connectivity collector; each return to the foreground replaces it.
    private var connectivityJob: Job? = null

    /**
     * The getter builds a new SupervisorJob on each access, so every launch gets its own parent
     * job and a failure in one coroutine does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Default

    enum class State {
        CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED
    }

    init {
        state = State.DISCONNECTED

        subscribeToAppLifecycleEvents(appLifecycleObserver)

        // only creates the lazy holder; the connection is not opened here
        lazy {
            openSocketConnection()
        }
    }


    //returns true if socket should not try to connect
    private fun isConnectingOrConnected() =
        synchronized(stateLock) { state == State.CONNECTED || state == State.CONNECTING }


    //returns true if socket should not try to disconnect
    private fun isDisconnectingOrDisconnected() =
        synchronized(stateLock) { state == State.DISCONNECTED || state == State.DISCONNECTING }

    private fun reopenAndWatchConnectivity() {
        openSocketConnection()
        subscribeToConnectivityEvents(connectivityHelper)
    }

    private fun subscribeToAppLifecycleEvents(appLifecycleObserver: AppLifecycleObserver) {
        launch {
            appLifecycleObserver.observeAppState().collect {
                when {
                    it.isInForeground() -> reopenAndWatchConnectivity()
                    !it.isInForeground() -> closeSocketConnection()
                }
            }
        }
    }

    private fun subscribeToConnectivityEvents(connectivityHelper: ConnectivityHelper) {
        // Cancelling the previous collector keeps repeated foreground events from stacking up
        // duplicate connectivity subscriptions.
        connectivityJob?.cancel()
        connectivityJob = launch {
            connectivityHelper.observeConnectivity().collect {
                when {
                    it.isConnected() -> openSocketConnection()
                    !it.isConnected() -> closeSocketConnection()
                }
            }
        }
    }

    fun closeSocketConnection() {
        Timber.e("Close socket connection...")
        launch {
            if (isDisconnectingOrDisconnected()) {
                Timber.e("Drop socket disconnection attempt: already disconnecting(-ed)")
                return@launch
            }

            // Marked before disconnecting so a later reconnect call is dropped instead of undoing
            // this intentional close.
            closedByManager = true

            socketManager.disconnect()
        }
    }

    fun isConnected() = synchronized(stateLock) { state == State.CONNECTED }

    fun setState(state: State) {
        synchronized(stateLock) {
            this.state = state
        }
    }

    fun openSocketConnection() {
        Timber.e("Open socket connection...")
        // Cleared before the checks, so an explicit open request also cancels the pending
        // reconnect suppression.
        closedByManager = false

        launch {
            if (isConnectingOrConnected()) {
                Timber.e("Drop socket connection attempt: already connecting(-ed)")
                return@launch
            }

            // A null current value, here and in the connectivity check below, does not block the
            // attempt; only a known background state or a known lack of connection drops it.
            appLifecycleObserver.currentAppState().value?.let { appState ->
                if (!appState.isInForeground()) {
                    Timber.e("Drop socket connection attempt: app in background")
                    return@launch
                }
            }

            connectivityHelper.currentConnectivity().value?.let { connectivity ->
                if (!connectivity.isConnected()) {
                    Timber.e("Drop socket reconnect attempt: no Internet connection")
                    return@launch
                }
            }

            if (!UserSession.isLoggedIn()!!) {
                Timber.e("Drop socket connection attempt: user not logged in")
                return@launch
            }

            socketManager.connect()
        }
    }

    fun reconnect() {
        Timber.e("Reconnect to socket...")

        // Example: after closeSocketConnection sets the flag, the first reconnect returns without
        // connecting and clears it, so a second reconnect reaches openSocketConnection.
        if (closedByManager) {
            Timber.e("Drop socket reconnect attempt: manager closed the connection")
            closedByManager = false
            return
        }

        openSocketConnection()
    }
}
