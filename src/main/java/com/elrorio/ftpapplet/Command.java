/*
 * Single-method action contract; implementers run their action through execute.
 */
package com.elrorio.ftpapplet;

public interface Command {
   void execute();
}
