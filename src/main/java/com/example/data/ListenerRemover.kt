/*
 * A cancellation handler that removes the snapshot listener registration held in the shared ref,
 * if one was stored.
 */
package com.example.data

import com.google.firebase.firestore.ListenerRegistration
import kotlin.jvm.internal.Ref

private class ListenerRemover(
            private val reg: Ref.ObjectRef<ListenerRegistration?>
        ) : (Throwable?) -> Unit {
            override fun invoke(cause: Throwable?) {
                reg.element?.remove()
            }
        }
