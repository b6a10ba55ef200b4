/*
 * Drives DockerRunCliParser, DockerRunCliValidator and DockerBuildCliParser with option lines
 * split by ParametersListParser. The run parser writes each option onto a docker-java
 * CreateContainerCmdImpl and its host config. The validator parses a line and prints it back in
 * its own option order; that output must parse again to the same text. Syntax errors surface as
 * commons-cli ParseException and bad values as IllegalOptionException, while the build parser
 * wraps its errors in ApiTaskException. The commands get handlers that throw, so nothing reaches
 * an engine.
 */
package com.intellij.docker.agent.cli

import com.github.dockerjava.api.model.AccessMode
import com.github.dockerjava.api.model.Capability
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.InternetProtocol
import com.github.dockerjava.api.model.RestartPolicy
import com.github.dockerjava.core.command.BuildImageCmdImpl
import com.github.dockerjava.core.command.CreateContainerCmdImpl
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.cli.model.CliParserBase.IllegalOptionException
import com.intellij.docker.agent.cli.model.DockerBuildCliParser
import com.intellij.docker.agent.cli.model.DockerRunCliParser
import com.intellij.docker.agent.cli.model.DockerRunCliValidator
import com.intellij.docker.agent.util.ParametersListParser
import org.apache.commons.cli.ParseException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** `docker run` options onto the create-container settings and back, and `docker build` options. */
class DockerCliOptionsTest {
  /**
   * One line spans short and long forms, quoted values, a port range, a bind and an anonymous
   * volume, a mount, sizes, a duration, an empty entrypoint and a =false flag. A single parse thus
   * runs most of the converters.
   */
  private val runLine = """--name web -e A=1 --env "B=x y" -p 127.0.0.1:8080:80 -p 9000-9001:9000-9001/udp -v /srv:/data:ro -v /cache """ +
                        """--mount type=bind,source=/srv,target=/mnt,readonly """ +
                        """-m 512m --cpus 1.5 --restart on-failure:3 -l tier=front --env-file app.env --health-interval 1m30s """ +
                        """--ulimit nofile=1024:2048 --cap-add net_admin --entrypoint= --rm -it --privileged=false"""

  @Test
  fun `run options are parsed onto the create command and printed back normalized`(@TempDir dir: File) {
    File(dir, "app.env").writeText("# comment\nC=3\n")
    // The exec callback fails if called; the test only reads the command's fields.
    val cmd = CreateContainerCmdImpl({ error("not run") }, null, "busybox")
    // setContextFolder lets --env-file app.env resolve inside dir.
    DockerRunCliParser().apply { setContextFolder(dir) }.parse(cmd, ParametersListParser.parseToArray(runLine))

    val host = cmd.hostConfig!!
    assertEquals("web", cmd.name)
    // Values from --env-file follow the -e ones, and the file's comment line is skipped.
    assertEquals(listOf("A=1", "B=x y", "C=3"), cmd.env!!.toList())
    assertEquals("127.0.0.1:8080", host.portBindings!!.bindings[ExposedPort.tcp(80)]!!.single().toString())
    // The range 9000-9001:9000-9001/udp becomes one binding per port, pairing the ports in order.
    assertEquals(listOf("9000", "9001"), (9000..9001).map { host.portBindings!!.bindings[ExposedPort(it, InternetProtocol.UDP)]!!.single().hostPortSpec })
    assertEquals(AccessMode.ro, host.binds!!.single().accessMode)
    // -v with a single path becomes an anonymous volume, not a bind.
    assertEquals("/cache", cmd.volumes!!.single().path)
    assertEquals("/srv -> /mnt ro", host.mounts!!.single().let { "${it.source} -> ${it.target} ${if (it.readOnly == true) "ro" else "rw"}" })
    // 512m is read in binary units: 512 × 1024 × 1024 = 536870912 bytes.
    assertEquals(512L * 1024 * 1024, host.memory)
    // --cpus 1.5 is stored in nano CPUs: 1.5 × 10^9.
    assertEquals(1_500_000_000L, host.nanoCPUs)
    assertEquals(RestartPolicy.onFailureRestart(3), host.restartPolicy)
    assertEquals(mapOf("tier" to "front"), cmd.labels)
    // 1m30s is 90 seconds, stored in nanoseconds.
    assertEquals(90_000_000_000L, cmd.healthcheck!!.interval)
    assertEquals("nofile 1024:2048", host.ulimits!!.single().let { "${it.name} ${it.soft}:${it.hard}" })
    // The lower-case name net_admin is accepted as a capability.
    assertEquals(listOf(Capability.NET_ADMIN), host.capAdd!!.toList())
    // --entrypoint= with nothing after it gives one empty entry, which prints back as
    // --entrypoint="".
    assertEquals(listOf(""), cmd.entrypoint!!.toList())
    assertTrue(host.autoRemove!!)
    // --privileged=false stores an explicit false rather than leaving the field null.
    assertFalse(host.privileged!!)

    val validator = DockerRunCliValidator().apply { setContextFolder(dir) }
    // -it splits into --tty and --interactive, short options print as long ones, and -v and
    // --mount print with "=". Options come in the validator's order, not the input's.
    val normalized = validator.tryValidateCliOptions(runLine).toString()
    assertEquals("""--name web --memory 512m --cpus 1.5 --tty --interactive --env A=1 --env "B=x y" --env-file app.env --entrypoint="" """ +
                 """--volume=/srv:/data:ro --volume=/cache --publish 127.0.0.1:8080:80 --publish 9000-9001:9000-9001/udp --privileged=false --cap-add net_admin """ +
                 """--restart on-failure:3 --label tier=front --rm --ulimit nofile=1024:2048 --mount=type=bind,source=/srv,target=/mnt,readonly --health-interval 1m30s""", normalized)
    // Normalizing twice gives the same text.
    assertEquals(normalized, validator.tryValidateCliOptions(normalized).toString())
  }

  @Test
  fun `malformed and unknown run options are reported`(@TempDir dir: File) {
    val validator = DockerRunCliValidator().apply { setContextFolder(dir) }
    fun illegal(line: String) = assertThrows<IllegalOptionException> { validator.tryValidateCliOptions(line) }.message

    // A bare word is refused because the validated line holds options only.
    assertEquals("Unrecognized option: --bogus", assertThrows<ParseException> { validator.tryValidateCliOptions("--rm --bogus 1") }.message)
    assertEquals("Unexpected argument: busybox", assertThrows<ParseException> { validator.tryValidateCliOptions("--rm busybox") }.message)
    assertEquals("Missing argument for option: name", assertThrows<ParseException> { validator.tryValidateCliOptions("--name") }.message)
    assertEquals("Illegal value '80:http' of option --publish", illegal("-p 80:http"))
    // A host range of three ports can't pair with a container range of two.
    assertEquals("Illegal value '8000-8002:80-81' of option --publish", illegal("-p 8000-8002:80-81"))
    assertEquals("Illegal value 'lots' of option --memory", illegal("--memory lots"))
    // A duration needs a unit, so a bare 90 is refused.
    assertEquals("Illegal value '90' of option --health-interval", illegal("--health-interval 90"))
    assertEquals("Illegal value 'maybe' of option --privileged", illegal("--privileged=maybe"))
    // A flag that takes no value refuses "=value", and the message quotes the whole line.
    assertEquals("An option that takes no value was given one: -t --rm=false", assertThrows<ParseException> { validator.tryValidateCliOptions("-t --rm=false") }.message)
    assertEquals("Illegal value 'bogus' of option --ipc", illegal("--ipc bogus"))
    assertEquals("Illegal value 'nofile' of option --ulimit", illegal("--ulimit nofile"))
    assertEquals("Illegal value 'vendor=x' of option --gpus", illegal("--gpus vendor=x"))
    // The env file is looked up in the context folder and must exist there.
    assertEquals("Couldn't find env file 'missing.env' inside the $dir", illegal("--env-file ./missing.env"))
    // the parser for the create command skips stray words and rejects what only it can't apply
    val cmd = CreateContainerCmdImpl({ error("not run") }, null, "busybox")
    // The same stray word that the validator refuses is skipped by the create-command parser.
    DockerRunCliParser().parse(cmd, arrayOf("--name", "x", "busybox"))
    assertEquals("x", cmd.name)
    // FLY is no known capability, so setting it fails.
    assertThrows<IllegalOptionException> { DockerRunCliParser().parse(cmd, arrayOf("--cap-add", "FLY")) }
  }

  @Test
  fun `build options are parsed onto the build command`() {
    val cmd = BuildImageCmdImpl { _, _ -> error("not run") }
    // --cache-from a,b is split at commas into a set.
    DockerBuildCliParser().parse(cmd, ParametersListParser.parseToArray("--build-arg V=1 --label x=y -m 1g --no-cache --cache-from a,b --target t"))
    assertEquals(mapOf("V" to "1"), cmd.buildArgs)
    assertEquals(mapOf("x" to "y"), cmd.labels)
    // 1g is 1024 × 1024 × 1024 bytes.
    assertEquals(1024L * 1024 * 1024, cmd.memory)
    assertTrue(cmd.hasNoCacheEnabled()!!)
    assertEquals(setOf("a", "b"), cmd.cacheFrom)
    assertEquals("t", cmd.target)

    // The commons-cli message survives as the message of the wrapped cause.
    assertEquals("Unrecognized option: --tag-all", assertThrows<ApiTaskException> { DockerBuildCliParser().parse(cmd, arrayOf("--tag-all")) }.cause!!.message)
    assertThrows<ApiTaskException> { DockerBuildCliParser().parse(cmd, arrayOf("--shm-size", "big")) }
    // --secret is recognised but not applied. It fails as unsupported, not as an API task error.
    assertThrows<UnsupportedOperationException> { DockerBuildCliParser().parse(cmd, arrayOf("--secret", "id=x")) }
  }
}
