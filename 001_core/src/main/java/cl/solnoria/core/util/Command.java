/*
 * Base for named, serializable commands: a caller sets the name, context and positional input,
 * calls execute(), then reads the output, the return code and any stored exception. Identity is
 * the name alone, so commands with equal names are equal whatever their input. The typed input
 * getters check the position before casting or parsing.
 */
package cl.solnoria.core.util;

import java.io.Serializable;

/** this a command pattern */
public abstract class Command implements Serializable
{
  /** OK return code */
  public static final int OK = 0;
  /** SYNTAX_ERROR return code */
  public static final int SYNTAX_ERROR = 1;
  /** ACCESS_ERROR return code */
  public static final int ACCESS_ERROR = 2;
  /** ARGUMENT_ERROR return code */
  public static final int ARGUMENT_ERROR = 3;
  /** CONTEXT_ERROR return code */
  public static final int CONTEXT_ERROR = 4;
  /** STATE_ERROR return code */
  public static final int STATE_ERROR = 5;

  private String name;
  /**
   * Transient, so the context is not serialized and is null in a deserialized copy until it is set
   * again.
   */
  private transient Object context;
  private Object[] input = new Object[0];
  private Object output = null;
  /**
   * Starts at 0, which equals OK, so isOK() is true until a subclass sets another code.
   */
  private int rc;
  private Exception exception;
  
  public Command(String name) {
    this.name = name;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }
  
  public void setContext(Object context) {
    this.context = context;
  }

  public Object getContext() {
    return context;
  }

  public void setRC(int rc) {
    this.rc = rc;
  }
  
  public int getRC() {
    return rc;
  }
  
  public boolean isOK() {
    if(rc == OK) return true;
    return false;
  }
  
  public void setException(Exception exception) {
    this.exception = exception;
  }
  
  public boolean wasThrownException() {
    if(exception != null) return true;
    return false;
  }
  
  public Exception getException() {
    return exception;
  }
  
  public void setInput(Object[] input) {
    this.input = input;
  }
  
  public Object[] getInput() {
    return input;
  }
  
  public void setOutput(Object output) {
    this.output = output;
  }
  
  public Object getOutput() {
    return output;
  }

  public abstract void execute();

  /**
   * Agrees with equals(), which also compares names only; both need a non-null name.
   */
  public int hashCode() {
    return getName().hashCode();
  }

  public boolean equals(Object object) {
    if(!(object instanceof Command)) return false;
    Command cmd = (Command)object;
    return getName().equals(cmd.getName());
  }

  /**
   * Appends each input element after one space, e.g. name run with input {"a", 3} gives "run a 3".
   */
  public String toString() {
    String s = getName();
    for(int i=0; i<input.length; i++) {
      s += (" " + input[i]);
    }
    return s;
  }
  
  /** get the input string for the given index parameter */
  public String getInputString(int index) {
    if(input == null || index < 0 || index >=  input.length) {
      throw new IllegalArgumentException("Invalid input index '" + index + "'.");
    }
    Object o = input[index];
    if(!(o instanceof String)) {
      throw new IllegalArgumentException("Unexpected input type for index '" + index + "'.");
    }
    return (String)o;
  }
  
  /** get the input integer for the given index parameter */
  public int getInputInt(int index) {
    // Parses the string at index as a decimal int, e.g. "42" gives 42; "4x", an index out of range
    // or a non-string element all end in IllegalArgumentException.
    String s = getInputString(index);
    try {
      return Integer.parseInt(s);
    }
    catch(NumberFormatException nfe) {
      throw new IllegalArgumentException("Unexpected input type for index '" + index + "'.");
    }
  }
  
}
