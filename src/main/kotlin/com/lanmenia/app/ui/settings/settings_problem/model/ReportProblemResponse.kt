package com.lanmenia.app.ui.settings.settings_problem.model

/**
 * The data of the server's reply to a problem report; the screen reads nothing from it.
 */
class ReportProblemResponse
