/*
 * Combines an IntelliJ Disposable and a Lifetimed owner in one type.
 */
package com.intellij.spaceport.utils

import com.intellij.openapi.Disposable

import libraries.coroutines.extra.Lifetimed

interface LifetimedDisposable : Disposable, Lifetimed
