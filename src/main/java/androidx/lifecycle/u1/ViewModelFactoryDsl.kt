package androidx.lifecycle.u1

/**
 * Each DSL builder cannot see properties, functions, or scopes declared in outer DSL builders, even if they are annotated with [ViewModelFactoryDsl].
 */
@DslMarker
annotation class ViewModelFactoryDsl
