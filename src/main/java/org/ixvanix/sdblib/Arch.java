/*
 * Enumerates processor architectures, each carrying the label string that getArch returns, with
 * UNKNOWN among them.
 */
package org.ixvanix.sdblib;

public enum Arch {
    X86("86"),
    X86_64("x86_64"),
    ARM("arm"),
    AARCH("aarch64"),
    ARMV8("armv8"),
    RISCV_64("riscv64"),
    UNKNOWN("unknown");

    /**
     * Set only by the constructor and never reassigned.
     */
    private String arch;

    private Arch(String arch) {
        this.arch = arch;
    }

    public String getArch() {
        return this.arch;
    }
}
