/*
 * Stand-in for outside code: the progress monitor of an evaluation, written for this project's build.
 */
package org.talend.maplang.mql.interpreter.monitor;

/**
 * Handed in by the caller of an evaluation; the evaluations here are short and report nothing.
 */
public interface ProgressMonitor {
}
