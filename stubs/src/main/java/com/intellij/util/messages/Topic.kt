// Stand-in for the IDE's message bus topic (com.intellij.util.messages.Topic).
package com.intellij.util.messages

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)
