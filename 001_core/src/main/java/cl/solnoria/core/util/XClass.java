/*
 * Wraps a reference type and checks class names against it. getSubClass loads a name with
 * Class.forName and requires a plain class, abstract or concrete as asked, that extends the
 * wrapped class; getImplementationClass requires the wrapped type to be an interface and the
 * loaded class to be concrete and implement it. Failures are ClassNotFoundException, except that a
 * class not implementing the interface gives IllegalArgumentException.
 */
package cl.solnoria.core.util;

import java.lang.reflect.Modifier;

public class XClass {

  private Class clazz;

  public XClass(Class clazz) {
    this.clazz = clazz;
  }

  public Class getSourceClass() {
    return clazz;
  }

  public Class getSubClass(String className) throws ClassNotFoundException {
    return getSubClass(className, true);
  }

  public Class getSubClass(String className, boolean concrete) throws ClassNotFoundException {
    Class clazz = null;
    try {
      // Any Exception while loading is rethrown as ClassNotFoundException carrying only the name.
      clazz = Class.forName(className);
    } catch (Exception e) {
      throw new ClassNotFoundException("Class '" + className + "' cannot be loaded.");
    }

    if (clazz.isInterface() || clazz.isArray() || clazz.isPrimitive())
      throw new ClassNotFoundException("Invalid class '" + className + "'.");

    if (concrete) {
      if (Modifier.isAbstract(clazz.getModifiers()))
        throw new ClassNotFoundException("Class '" + className + "' must be concrete.");
    } else {
      if (!Modifier.isAbstract(clazz.getModifiers()))
        throw new ClassNotFoundException("Class '" + className + "' must be abstract.");
    }

    XClass xClass = new XClass(clazz);
    if (!xClass.extendsClass(getSourceClass()))
      throw new ClassNotFoundException("Class '" + className + "' must be extend " + "'" + this.clazz.getName() + "'.");

    return clazz;
  }

  public Class getImplementationClass(String className) throws ClassNotFoundException {
    Class interfaceClass = getSourceClass();
    Class clazz = null;

    if (!interfaceClass.isInterface())
      throw new ClassNotFoundException("'" + interfaceClass.getName() + "' must be an interface.");

    try {
      clazz = Class.forName(className);
    } catch (Exception e) {
      throw new ClassNotFoundException("Class '" + className + "' cannot be loaded.");
    }

    if (clazz.isInterface() || clazz.isArray() || clazz.isPrimitive())
      throw new ClassNotFoundException("Invalid class '" + className + "'.");

    if (Modifier.isAbstract(clazz.getModifiers()))
      throw new ClassNotFoundException("Class '" + className + "' must be concrete.");

    XClass xClass = new XClass(clazz);
    if (!xClass.implementsInterface(interfaceClass))
      throw new IllegalArgumentException("Class '" + className + "' must be implement " + "'" + interfaceClass.getName() + "'.");

    return clazz;
  }

  public boolean extendsClass(Class superClass) {

    // Tests each level's superclass, so the class itself never counts: with C extends B extends A,
    // wrapping C, extendsClass(A) is true on the second step and extendsClass(C) is false.
    for (Class clazz = this.clazz; clazz != Object.class; clazz = clazz.getSuperclass()) {
      if (clazz.getSuperclass().equals(superClass))
        return true;
    }

    return false;
  }

  public boolean implementsInterface(Class interfaceClass) {
    // Matches, by identity, only interfaces listed directly by a class in the chain; the null test
    // ends the walk when the wrapped type has no superclass.
    for (Class clazz = this.clazz; clazz != Object.class && clazz != null; clazz = clazz.getSuperclass()) {
      Class[] interfaces = clazz.getInterfaces();
      for (int i=0; i<interfaces.length; i++) {
        if (interfaces[i] == interfaceClass)
          return true;
      }
    }

    return false;
  }

}
