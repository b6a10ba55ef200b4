// Stand-in for the hosted service SDK's Lifetimed (libraries.coroutines.extra): something that owns a lifetime.
package libraries.coroutines.extra

interface Lifetimed {
  val lifetime: Lifetime
}
