package com.intellij.spaceport.gateway.rd.list

/**
 * Upper bound on the branch name length used by the connection component.
 */
private const val MAX_BRANCH_LENGTH = 50
