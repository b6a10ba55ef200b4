package com.intellij.spaceport.gateway

/**
 * Navigation is an actual ui that is used in Gateway plugin
 *
 */
interface AbstractSpaceGatewayNavigation {
    /**
     * Open main connections menu
     *
     */
    fun showMainGatewayConnectorScreen()
}
