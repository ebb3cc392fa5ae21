// Replacement for the native bsdiff patcher: hands on to jbsdiff's Patch.
package com.lib.gamepatch;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

public class BsdiffBusiness {
	public void applyPatch(String oldFile, String newFile, String patchFile) {
		try {
			byte[] old = Files.readAllBytes(new File(oldFile).toPath());
			byte[] patch = Files.readAllBytes(new File(patchFile).toPath());
			try (OutputStream out = Files.newOutputStream(new File(newFile).toPath())) {
				Patch.patch(old, patch, out);
			}
		} catch (Exception e) {
			throw new RuntimeException("applyPatch failed: " + e.getMessage(), e);
		}
	}
}
