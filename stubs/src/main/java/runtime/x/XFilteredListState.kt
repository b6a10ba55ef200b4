// Stand-in for the hosted service SDK's filtered paged list (runtime.x.XFilteredListState).
package runtime.x

interface XFilteredListState<out T> : XBasicFlux<T>
