package com.intellij.spaceport.gateway.rd.list

import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.util.ui.UIUtil

object SpaceGatewayFrozenDevEnvDialog {

  fun show() {
    // No project is passed and only one option is offered, so the dialog is a warning with a
    // single acknowledgement button.
    MessagesService.getInstance().showMessageDialog(
      project = null,
      message = SpaceportGatewayBundle.message("frozen.env.dialog.message"),
      title = SpaceportGatewayBundle.message("frozen.env.dialog.title"),
      options = arrayOf(SpaceportGatewayBundle.message("frozen.env.dialog.okAction")),
      icon = UIUtil.getWarningIcon(),
      doNotAskOption = null
    )
  }
}
