/*
 * Forwards an UpsertAlumniRequestDto and an onDone callback to saveMyAlumniProfile. The arity of 2
 * counts both parameters. The callback is passed along without being invoked here, so the view
 * model decides when it runs.
 */
package com.renvovex.app.ui

import com.renvovex.app.data.UpsertAlumniRequestDto
import kotlin.jvm.internal.FunctionReferenceImpl

private class SaveMyAlumniProfileFunction(
    receiver: Any,
) : (UpsertAlumniRequestDto, () -> Unit) -> Unit {
    private val reference = FunctionReferenceImpl(
        2,
        receiver,
        AppViewModel::class.java,
        "saveMyAlumniProfile",
        "saveMyAlumniProfile(Lcom/renvovex/app/data/UpsertAlumniRequestDto;Lkotlin/jvm/functions/Function0;)V",
        0,
    )
    override fun invoke(request: UpsertAlumniRequestDto, onDone: () -> Unit) {
        (reference.boundReceiver as AppViewModel).saveMyAlumniProfile(request, onDone)
    }
}
