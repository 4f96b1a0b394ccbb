/*
 * Both execCommand overloads end in the list form. It starts one su or sh process, writes every
 * command and then exit to the process's input, reads its standard output to the end and returns
 * that in a CommandResult. Nothing is thrown: a null list gives an empty result, and an
 * IOException or an interrupt returns whatever output was read before it.
 */
package com.braletro.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

/**
 * Runs commands in one shell, su when isRoot, else sh, and keeps what they print.
 */
public class ShellUtil {

	public static class CommandResult {
		/** Standard output's lines joined with no line break; "" when nothing was printed. */
		public String successMsg;

		public CommandResult(String successMsg) {
			this.successMsg = successMsg;
		}
	}

	public static CommandResult execCommand(String command, boolean isRoot) {
		return execCommand(Collections.singletonList(command), isRoot);
	}

	public static CommandResult execCommand(List<String> commands, boolean isRoot) {
		if (commands == null) {
			return new CommandResult("");
		}
		StringBuilder successMsg = new StringBuilder();
		try {
			// Standard error goes to this process's own, so it never blocks the shell.
			Process process = new ProcessBuilder(isRoot ? "su" : "sh")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Writer os = new OutputStreamWriter(process.getOutputStream());
			for (String command : commands) {
				os.write(command + "\n");
			}
			// The final exit ends the shell once the commands have run, so readLine below reaches
			// end of stream instead of waiting for more input.
			os.write("exit\n");
			// OutputStreamWriter buffers, so no command reaches the shell until this close flushes
			// it.
			os.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				successMsg.append(line);
			}
			br.close();
			// Output is read before waitFor so that the shell can never stall on a full output
			// pipe while this thread waits for it to exit.
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers can see it, and the output read so far is
			// still returned.
			Thread.currentThread().interrupt();
		}
		return new CommandResult(successMsg.toString());
	}
}
