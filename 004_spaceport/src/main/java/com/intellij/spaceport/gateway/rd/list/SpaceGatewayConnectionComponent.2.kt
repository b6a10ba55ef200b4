package com.intellij.spaceport.gateway.rd.list

/**
 * Upper bound on branch name length in this component.
 */
private const val MAX_BRANCH_LENGTH = 50
