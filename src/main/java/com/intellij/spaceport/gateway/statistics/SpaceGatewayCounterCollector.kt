/*
 * Declares the usage-statistics event group for the Space connector in Gateway and registers its
 * events there. Other code logs a UI action by calling log on one of the public event ids. Events
 * with a field carry a GatewayScreen, a boolean for automatic login, or a SpaceGatewayLoginState.
 * The back-click event is private and is only logged through logBackClicked, which works out the
 * login state from the service's current connection status.
 */
package com.intellij.spaceport.gateway.statistics

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.spaceport.gateway.AbstractSpaceGatewayConnectionService

object SpaceGatewayCounterCollector : CounterUsagesCollector() {
  /**
   * Every event below is registered in this one group, which getGroup hands to the statistics
   * framework.
   */
  private val GROUP: EventLogGroup = EventLogGroup("gateway.space.connector", 4)

  /**
   * The field names here are the keys under which the values appear in logged events.
   */
  private val SCREEN: EnumEventField<GatewayScreen> = EventFields.Enum("screen", GatewayScreen::class.java)
  private val AUTO_LOGIN: BooleanEventField = EventFields.Boolean("auto")
  private val LOGIN_STATE: EnumEventField<SpaceGatewayLoginState> = EventFields.Enum("login_state", SpaceGatewayLoginState::class.java)

  val TAB_SELECTED: EventId = GROUP.registerEvent("tab.selected")
  val CONNECT_CLICKED: EventId1<GatewayScreen> = GROUP.registerEvent("connect.clicked", SCREEN)
  val EXPLORE_CLICKED: EventId1<GatewayScreen> = GROUP.registerEvent("explore.clicked", SCREEN)
  val WATCH_OVERVIEW_CLICKED: EventId = GROUP.registerEvent("watch.overview.clicked")
  val LOGIN_IN_BROWSER_CLICKED: EventId = GROUP.registerEvent("login.in.browser.clicked")
  /**
   * Kept private so that the login state field is always filled from the live connection status by
   * logBackClicked.
   */
  private val BACK_CLICKED: EventId1<SpaceGatewayLoginState> = GROUP.registerEvent("back.clicked", LOGIN_STATE)
  val LOGGED_IN: EventId1<Boolean> = GROUP.registerEvent("logged.in", AUTO_LOGIN)
  val LOGOUT_CLICKED: EventId = GROUP.registerEvent("logout.clicked")
  val BROWSE_ENVIRONMENTS_CLICKED: EventId = GROUP.registerEvent("browse.environments.clicked")

  /**
   * Registered as an IDE activity rather than a plain event, so a client launch can be recorded as
   * a span with a start and a finish.
   */
  val CLIENT_LAUNCH_ACTIVITY: IdeActivityDefinition = GROUP.registerIdeActivity("client.launch")

  val WORKSPACE_CLICKED: EventId = GROUP.registerEvent("workspace.clicked")
  val PROJECT_CLICKED: EventId = GROUP.registerEvent("project.clicked")
  val REPOSITORY_CLICKED: EventId = GROUP.registerEvent("repository.clicked")
  val ORGANIZATION_CLICKED: EventId = GROUP.registerEvent("organization.clicked")

  override fun getGroup(): EventLogGroup = GROUP

  fun logBackClicked(connectionService: AbstractSpaceGatewayConnectionService) {
    // Reads the status at the moment of the click; a Connecting status, for example, is logged as
    // LOGGING.
    val connectionStatus = connectionService.connectionStatus.value
    val loginState = SpaceGatewayLoginState.from(connectionStatus)
    BACK_CLICKED.log(loginState)
  }
}
