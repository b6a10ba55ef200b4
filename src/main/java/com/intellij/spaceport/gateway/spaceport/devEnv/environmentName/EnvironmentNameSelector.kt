/*
 * Adds a text field to a UI DSL row and keeps it in step with a reactive environment name in both
 * directions; on apply it rejects names whose trimmed length is outside 1 to 255 characters.
 */
package com.intellij.spaceport.gateway.spaceport.devEnv.environmentName

import com.intellij.openapi.application.runInEdt
import com.intellij.spaceport.gateway.messages.SpaceportGatewayBundle
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import libraries.coroutines.extra.Lifetime
import runtime.reactive.MutableProperty
import runtime.reactive.effect

fun Row.environmentNameSelector(lt: Lifetime, envName: MutableProperty<String>, resourcesBundle: SpaceportGatewayBundle, builder: Cell<JBTextField>.() -> Unit = {}): Cell<JBTextField> {
    val textField = textField()

    // runInEdt runs this block at once when already on the EDT and otherwise later, so the
    // caller's builder below may run before these bindings exist.
    runInEdt {
        textField.let { environmentNameTextField ->
            lt.effect {
                environmentNameTextField.component.text = getLive(envName)
            }

            environmentNameTextField.onChanged {
                envName.value = it.text
            }

            environmentNameTextField.validationOnApply {
                val trim = it.text.trim()
                val length = trim.length

                // Blank input trims to length 0 and fails, while "  dev  " trims to length 3 and
                // passes.
                if (length !in 1..255) {
                    error(resourcesBundle.message("create.env.dialog.name.validation.length.error"))
                } else {
                    null
                }
            }
        }
    }

    textField.builder()

    return textField
}
