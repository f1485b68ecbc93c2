/*
 * Runs bootstrap method handles for call sites and constants, checks what they return, and keeps
 * one result or linkage error per slot in a two-slot table. Errors from a bootstrap are rethrown
 * unchanged, and other throwables are wrapped in BootstrapMethodError. failure turns a reflective
 * exception into the matching LinkageError.
 */
package org.jetbrains.crystal

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

private class CallSiteLinkage(
    private val value: Any?,
    private val error: LinkageError?,
) {
    fun get(): Any? {
        // A stored error is thrown again on every call, so a failed link keeps failing the same
        // way.
        error?.let { throw it }
        return value
    }

    companion object {
        private val cells = AtomicReferenceArray<CallSiteLinkage?>(2)

        fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage {
            // Only the first keep for a cell is stored; later or racing calls get that first
            // result back and their own value and error are dropped.
            cells.compareAndSet(cell, null, CallSiteLinkage(value, error))
            return cells[cell]!!
        }

        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? =
            try {
                val result = bootstrap.invokeWithArguments(*arguments)
                if (result !is CallSite) throw ClassCastException()
                // arguments[2] must be the requested type, and the target's type must equal it
                // exactly.
                if (result.target.type() != arguments[2]) throw WrongMethodTypeException()
                result
            } catch (error: Error) {
                throw error
            } catch (error: Throwable) {
                throw BootstrapMethodError(error)
            }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? =
            try {
                val hasLookup =
                    bootstrap.type().parameterCount() >= 2 &&
                        bootstrap.type().parameterType(0) == MethodHandles.Lookup::class.java
                // The bootstrap must take at least two parameters, with a Lookup first.
                if (!hasLookup) throw BootstrapMethodError()
                val resultType = arguments[2] as Class<*>
                // The identity handle converts the result to resultType; if it cannot, the
                // exception thrown is wrapped.
                MethodHandles.identity(resultType).invoke(bootstrap.invokeWithArguments(*arguments))
            } catch (error: Error) {
                throw error
            } catch (error: Throwable) {
                throw BootstrapMethodError(error)
            }

        fun failure(error: ReflectiveOperationException): LinkageError =
            (error.cause as? LinkageError) ?: run {
                val linkageFailure =
                    if (error is IllegalAccessException) {
                        IllegalAccessError(error.message)
                    } else {
                        IncompatibleClassChangeError(error.message)
                    }
                // Checked in order: NoSuchMethodException, then NoSuchFieldException, then
                // IllegalAccessException; anything else becomes IncompatibleClassChangeError.
                val failure =
                    if (error is NoSuchMethodException) {
                        NoSuchMethodError(error.message)
                    } else {
                        error.takeIf { it is NoSuchFieldException }?.let { NoSuchFieldError(it.message) } ?: linkageFailure
                    }
                failure.initCause(error.cause ?: error)
                failure
            }
    }
}
