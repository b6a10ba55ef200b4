/*
 * Builds a derived Docker image whose remote user gets the local Linux user's UID and GID, for
 * devcontainer configs that ask for it. buildUidImage runs the steps in order: it resolves the
 * user data, writes the bundled Dockerfile to a temp file, names the derived image from a hash of
 * the base image name, and then looks that image up or builds it. A null from any step makes the
 * whole result null. Built images are tagged "jb-<hash>-uid", so a later call with the same base
 * name finds them through the agent lookup.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerDeploymentConfig
import com.intellij.docker.agent.cli.model.DockerCliImageBuilder
import com.intellij.docker.agent.cli.model.asDockerBuildCommandlineArgs
import com.intellij.docker.agent.eel.DockerEel
import com.intellij.docker.agent.util.MD5
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

internal class DevcontainerUIDUpdater(private val agent: DockerAgent) {

  data class UIDImageData(val image: DockerAgentImage, val imageName: String)

  // Reuses an already built UID image for the base image if one exists, otherwise builds it from the bundled Dockerfile.
  suspend fun buildUidImage(baseImage: DockerAgentImage, config: DevcontainerBuildConfig, workingDir: java.nio.file.Path): UIDImageData? {
    /**
     * A null here means no user remapping applies, so nothing is built.
     */
    val userData = getUserData(config.devcontainerJsonModel, baseImage.user, workingDir) ?: return null
    val dockerFile = createTempDockerFile(workingDir) ?: return null
    val baseImageName = getBaseImageName(baseImage)
    val uidImageName = getUidImageName(baseImageName)
    val uidImage = getExisting(uidImageName) ?: createUIDImage(uidImageName, dockerFile, getBuildArgs(baseImageName, userData)) ?: return null
    return UIDImageData(uidImage, uidImageName)
  }

  private fun getBaseImageName(baseImage: DockerAgentImage): String {
    // Uses the first repo tag, then the first repo digest, and falls back to the image ID when
    // both are null or empty.
    val baseImageName = baseImage.image.repoTags ?: baseImage.image.repoDigests ?: emptyArray()
    return if (baseImageName.isNotEmpty()) {
      baseImageName[0]
    }
    else baseImage.imageId
  }

  private suspend fun getExisting(uidImageName: String): DockerAgentImage? = agent.findImageByIdOrTag(uidImageName).getOrNull()

  private fun getUidImageName(baseImageName: String): String {
    // The same base name always gives the same tag, which is what getExisting relies on for reuse.
    val nameHash = MD5.getHash(baseImageName)
    return "jb-$nameHash-uid"
  }

  private data class UserData(val remoteUser: String, val imageUser: String, val uid: Int, val gid: Int)

  private suspend fun getUserData(model: DevcontainerJsonModel, baseImageUser: String?, workingDir: java.nio.file.Path): UserData? {
    /**
     * An updateRemoteUserUID of null counts as enabled; only an explicit false opts out.
     */
    if ((model.remoteUser == null && model.containerUser == null) || model.updateRemoteUserUID == false) {
      return null
    }
    val facade = DockerEel.getFacade(workingDir)
    val id = facade.getLinuxUserId() ?: return null
    /**
     * With no remoteUser and no image user, both fall back to root, and the method returns null
     * below.
     */
    val imageUser = baseImageUser ?: "root"
    val remoteUser = model.remoteUser ?: imageUser
    if (remoteUser == "root") {
      return null
    }
    return UserData(remoteUser, imageUser, id.uid, id.gid)
  }

  private suspend fun createTempDockerFile(workingDir: java.nio.file.Path): File? {
    val resource = DevcontainerUIDUpdater::class.java.getResourceAsStream("/resources/updateUID.Dockerfile") ?: return null
    val resourceText = resource.bufferedReader().use { it.readText() }
    val facade = DockerEel.getFacade(workingDir)
    // The file is created through the eel facade for workingDir, and its parent directory later
    // becomes the build context.
    val dockerFile = facade.createTempFile(".", ".updateUID.Dockerfile")
    Files.write(dockerFile, resourceText.toByteArray())
    return dockerFile.toFile()
  }

  private suspend fun createUIDImage(imageName: String, dockerFile: File, buildArgs: List<String>): DockerAgentImage? {
    try {
      val config = DockerDeploymentConfig.FromFile(
        dockerFile = dockerFile,
        tag = arrayOf(imageName)
      )
      val cli = agent.cliFacade.docker()
      val args = ArrayList<String>()
      args.add("build")
      args.add("--progress")
      args.add("plain")
      args += config.asDockerBuildCommandlineArgs()
      args += buildArgs
      val imageBuilder = DockerCliImageBuilder.Default(cli, args, emptyMap(), dockerFile.parentFile.path)
      val result = imageBuilder.build()
      // A missing tag throws here; the finally block still removes the temp Dockerfile.
      val imageTag = result.imageTag!!
      return agent.findImageByIdOrTag(imageTag).getOrNull()
    }
    finally {
      dockerFile.delete()
    }
  }

  private fun getBuildArgs(baseImageName: String, userData: UserData): List<String> {
    // LinkedHashMap keeps the build arguments in the order they are inserted below.
    val argMap = LinkedHashMap<String, String>()
    argMap["BASE_IMAGE"] = baseImageName
    argMap["REMOTE_USER"] = userData.remoteUser
    argMap["NEW_UID"] = userData.uid.toString()
    argMap["NEW_GID"] = userData.gid.toString()
    argMap["IMAGE_USER"] = userData.imageUser
    return asBuildArgs(argMap)
  }

  private fun asBuildArgs(argMap: Map<String, String>): List<String> {
    val result = ArrayList<String>()
    // Each entry becomes two elements, for example "--build-arg" followed by "NEW_UID=1000".
    for (key in argMap.keys) {
      result.add("--build-arg")
      result.add("$key=${argMap[key]}")
    }
    return result
  }
}
