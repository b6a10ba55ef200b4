/*
 * Computes an install order for the features of a feature set. order() turns each installsAfter
 * and dependsOn reference into a graph edge from the feature to its dependency, adding a
 * placeholder feature for ids not yet seen. It then takes a depth-first topological order with
 * dependencies first and keeps only required entries. Ids from overrideFeatureInstallOrder move to
 * the front, and set features missing from the result are prepended.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeatureSet

class DevcontainerFeatureOrderResolver(
  private val featureSet: DevcontainerFeatureSet,
  private val overrideFeatureInstallOrder: List<String>,
) {
  /**
   * Filled by order() and read by resolveDependencies; it is never cleared, so entries stay
   * between calls.
   */
  private val idToFeature = LinkedHashMap<String, DevcontainerFeature>()

  class CycleDetectionException(val node: String) : Throwable(node)

  class Graph {
    private val adjacencyList: MutableMap<String, MutableList<String>> = mutableMapOf()

    // Add an edge between two nodes
    fun addEdge(source: String, destination: String) {
      adjacencyList.computeIfAbsent(source) { ArrayList() }.add(destination)
    }

    // Only source nodes serve as roots, and pure targets are reached through edges. Post-order
    // adds a node after its dependencies, so for A->B and B->C the list is C,B,A, which is then
    // reversed to A,B,C.
    fun topologicalSortWithCycleDetection(): List<String> {
      val visited: MutableMap<String, Boolean> = LinkedHashMap()
      val recursionStack: MutableMap<String, Boolean> = LinkedHashMap()
      val topologicalOrder = ArrayList<String>()

      for (node in adjacencyList.keys) {
        if (!visited.getOrDefault(node, false)) {
          checkCyclicAndAdd(visited, recursionStack, topologicalOrder, node)
        }
      }
      topologicalOrder.reverse()
      return topologicalOrder
    }

    private fun checkCyclicAndAdd(
      visited: MutableMap<String, Boolean>,
      recursionStack: MutableMap<String, Boolean>,
      topologicalOrder: MutableList<String>,
      node: String,
    ) {
      visited[node] = true
      recursionStack[node] = true

      for (neighbor in adjacencyList[node] ?: emptyList()) {
        if (!visited.getOrDefault(neighbor, false)) {
          checkCyclicAndAdd(visited, recursionStack, topologicalOrder, neighbor)
        }
        else if (recursionStack.getOrDefault(neighbor, false)) {
          // A neighbour still on the recursion stack closes a cycle; for A->B and B->A the
          // exception carries B.
          throw CycleDetectionException(node)
        }
      }
      recursionStack[node] = false
      topologicalOrder.add(node)
    }
  }

  private fun DevcontainerFeature.FeatureConfig.getAllDependencies(): List<DevcontainerResource.Ref> = buildList {
    installsAfter?.let { this.addAll(it) }
    dependsOn?.let { this.addAll(it.keys) }
  }

  /**
   * Reversing the sorted list again puts dependencies before dependents, giving C,B,A in the
   * example above. A dependency cycle makes this throw CycleDetectionException.
   */
  fun order(): List<DevcontainerFeature> {
    val graph = Graph()
    featureSet.features.forEach { feature ->
      val sourceId = feature.ref.getDependencyId()
      // A real feature replaces any placeholder made earlier for the same id.
      idToFeature[sourceId] = feature
      feature.config.getAllDependencies().forEach { targetRef ->
        val targetId = targetRef.getDependencyId()
        if (!idToFeature.containsKey(targetId)) {
          // A placeholder is required only if the referencing feature lists it in dependsOn, so
          // targets reached only through installsAfter stay optional.
          idToFeature[targetId] = DevcontainerFeature(
            ref = targetRef,
            config = DevcontainerFeature.FeatureConfig(
              id = targetRef.id,
              isRequired = feature.config.dependsOn?.containsKey(targetRef) ?: false, // TODO: check if ref vs ref
            ),
          )
        }

        graph.addEdge(sourceId, targetId)
      }
    }

    // Step 1. resolve order of dependencies. Exclude dependencies that are not requested directly
    val resolvedByDependencies = resolveDependencies(graph.topologicalSortWithCycleDetection().reversed())

    // Step 2. put overridden features to the top of the bucket
    val resolvedWithOverriddenFeatures = prioritizeOverriden(resolvedByDependencies)

    // Step 3. resolve standalone features
    val resolvedWithStandaloneFeatures = mergeWithStandalone(resolvedWithOverriddenFeatures)

    return resolvedWithStandaloneFeatures
  }

  private fun mergeWithStandalone(features: List<DevcontainerFeature>): List<DevcontainerFeature> {
    // add features that are not dependencies
    return buildList {
      // Set features missing from the ordered list, such as those with no edges or those dropped
      // as not required, go before all ordered ones and keep their set order.
      addAll(featureSet.features.filter { !features.contains(it) })
      addAll(features)
    }
  }

  private fun prioritizeOverriden(byDependency: List<DevcontainerFeature>): List<DevcontainerFeature> {
    if (overrideFeatureInstallOrder.isEmpty()) return byDependency

    // Ids are compared through getDependencyId; for example, override [b] on [c,b,a] gives
    // [b,c,a]. Override ids not found in the list are skipped.
    val overrideList = overrideFeatureInstallOrder.map { DevcontainerResource.Ref(it).getDependencyId() }

    val result = ArrayList<DevcontainerFeature>()
    overrideList.forEach { ovrId ->
      byDependency.find { it.ref.getDependencyId() == ovrId }?.let { result.add(it) }
    }
    val ovrIdsSet = overrideList.toSet()
    result.addAll(byDependency.filter { !ovrIdsSet.contains(it.ref.getDependencyId()) })
    return result
  }

  private fun resolveDependencies(idList: List<String>): List<DevcontainerFeature> = idList.fold(ArrayList()) { acc, id ->
    idToFeature[id]?.let { feature ->
      if (feature.config.isRequired) {
        acc.add(feature)
      }
    }
    acc
  }
}
