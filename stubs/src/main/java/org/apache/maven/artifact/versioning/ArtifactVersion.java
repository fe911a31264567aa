// Stand-in for Maven's ArtifactVersion (host, through FML's IModInfo): only toString, which SeldeTra reads.
package org.apache.maven.artifact.versioning;

public final class ArtifactVersion {
    private final String version;

    public ArtifactVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
