package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger for this file, named after SpaceportCreateDevEnvVmImpl.
 */
private val LOG = Logger.getInstance(SpaceportCreateDevEnvVmImpl::class.java)
