/*
 * Shows a modal warning message with no owning project, whose title, text and single button come
 * from the frozen-environment bundle keys, and it offers no do-not-ask option.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.util.ui.UIUtil

object SpaceGatewayFrozenDevEnvDialog {
  fun show() {
    MessagesService.getInstance().showMessageDialog(
      project = null,
      title = SpaceportGatewayBundle.message("frozen.env.dialog.title"),
      message = SpaceportGatewayBundle.message("frozen.env.dialog.message"),
      icon = UIUtil.getWarningIcon(),
      options = arrayOf(SpaceportGatewayBundle.message("frozen.env.dialog.okAction")),
      doNotAskOption = null
    )
  }
}
