/*
 * Introspects a bean class once at construction and caches its property descriptors. Name lookups
 * scan that array in order and throw when nothing matches. setProperty calls the matching
 * descriptor's write method, converting a String value when the property is an int or a char.
 */
package cl.solnoria.core.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Provides utility functions to load available properties on a related bean.
 */
public class BeanLoader {

    private BeanInfo beanInfo;

    private PropertyDescriptor[] descriptors;

    public BeanLoader(Class beanClass) throws IntrospectionException {
        this.beanInfo = Introspector.getBeanInfo(beanClass);
        this.descriptors = this.beanInfo.getPropertyDescriptors();
    }

    /**
     * Sets an specified property on an specified bean instance.
     * @param instance instance to set.
     * @param name property to set.
     * @param value property value.
     * @throws IntrospectionException a reflective operation exception
     *         occurs in process.
     */
    public void setProperty(
        Object instance,
        String name, 
        Object value) throws IntrospectionException
    {
        // An unknown name throws here, before any conversion or invocation.
        PropertyDescriptor descriptor = getPropertyDescriptor(name);
        // For a read-only property this is null, so the invoke below throws and the failure is
        // reported as an IntrospectionException.
        Method setter = descriptor.getWriteMethod();
        Class type = descriptor.getPropertyType();
        Object[] args = new Object[1];
        
        try
        {
            args[0] = value;
            if (type == int.class)
            {
                // A null value fails here with a NullPointerException, which the catch below turns
                // into an IntrospectionException.
                if (value.getClass() == String.class)
                {
                    // "42" becomes Integer 42, which reflection unboxes for the int parameter. A
                    // non-numeric string throws here and is reported below. Values for properties
                    // of other types are passed through unchanged.
                    args[0] = new Integer((String) value);
                }
            }
            else if (type == char.class)
            {
                if (value.getClass() == String.class)
                {
                    // Only the first character is kept, so "yes" sets 'y'. An empty string throws
                    // and is reported below.
                    args[0] = new Character(((String) value).charAt(0));
                }
            }
            setter.invoke(instance, args);
        }
        catch (Exception e)
        {
            // Every failure, whether conversion, access or an exception from the setter, is
            // reported with the property name and value. The original exception is not attached.
            throw new IntrospectionException("set property '"
                + name
                + "' to '"
                + value
                + "' failed");
        }
    }

    public PropertyDescriptor getPropertyDescriptor(String propertyName) throws IntrospectionException {
        for (int i = 0; i < this.descriptors.length; i++) {
            PropertyDescriptor descriptor = this.descriptors[i];
            String name = descriptor.getName();
            if (name.equals(propertyName)) {
                return descriptor;
            }
        }
        throw new IntrospectionException("unknown property '" + propertyName + "'");
    }

    public String[] getPropertyNames() {
        String[] propertyNames = new String[this.descriptors.length];
        for (int i = 0; i < this.descriptors.length; i++) {
            PropertyDescriptor descriptor = this.descriptors[i];
            propertyNames[i] = descriptor.getName();
        }
        return propertyNames;
    }

}
