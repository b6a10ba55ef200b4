// Stand-in for the hosted service SDK's union of lifetimes (libraries.coroutines.extra.union): a lifetime that ends
// when any of them ends.
package libraries.coroutines.extra

fun union(vararg lifetimes: Lifetime): Lifetime = LifetimeSource().also { union -> lifetimes.forEach { it.add { union.terminate() } } }
