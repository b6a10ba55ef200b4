// Stands in for the IDE's application: a message bus and services created on first use.
package com.intellij.mock

import com.intellij.openapi.application.Application
import com.intellij.util.messages.MessageBus

class MockApplication : Application {
  private val bus = MessageBus()
  private val services = ServiceContainer(null)

  override fun getMessageBus(): MessageBus = bus

  override fun <T> getService(serviceClass: Class<T>): T = services.getService(serviceClass)
}
