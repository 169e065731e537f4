/*
 * Stand-in for net.jimmc.jshortcut.JShellLink of the JShortcut library, which makes Windows
 * shortcuts through its own native DLL and is served by no registry reachable here. It has only
 * the members SelfInstall calls; save() writes <folder>/<name>.lnk as plain "Field=value" lines
 * instead of a Windows shell link.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;

public class JShellLink {
    private final String folder, name;
    private String iconLocation, workingDirectory, description, path, arguments;

    public JShellLink(String folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    public void setIconLocation(String iconLocation) { this.iconLocation = iconLocation; }

    public String getIconLocation() { return iconLocation; }

    public void setWorkingDirectory(String workingDirectory) { this.workingDirectory = workingDirectory; }

    public void setDescription(String description) { this.description = description; }

    public void setPath(String path) { this.path = path; }

    public void setArguments(String arguments) { this.arguments = arguments; }

    /** Writes the shortcut; a RuntimeException tells that it could not be written. */
    public void save() {
        List<String> lines = List.of("Path=" + Objects.toString(path, ""),
                "Arguments=" + Objects.toString(arguments, ""),
                "WorkingDirectory=" + Objects.toString(workingDirectory, ""),
                "IconLocation=" + Objects.toString(iconLocation, ""),
                "Description=" + Objects.toString(description, ""));
        try {
            Files.write(new File(folder, name + ".lnk").toPath(), lines);
        } catch (IOException e) {
            throw new RuntimeException("Cannot save shortcut " + name + " in " + folder, e);
        }
    }
}
