/*
 * Guice matcher that accepts a method by exact name and, optionally, by return type and parameter
 * types. Types are compared by class name, not by Class identity, and a null or empty constraint
 * accepts anything.
 */
package com.valsatra.framework.aop;

import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.matcher.Matcher;

import java.lang.reflect.Method;

public class MethodCalledMatcher extends AbstractMatcher<Method> {
    private String methodName;
    private Class<?>[] parameterTypes;
    private Class<?> returnType;


    public static Matcher<Method> methodCalled(String methodName) {
        return new MethodCalledMatcher(methodName);
    }

    public static Matcher<Method> methodCalled(String methodName, Class<?>... parameterTypes) {
        return new MethodCalledMatcher(methodName, parameterTypes);
    }

    /**
     * A Class[] passed as the third argument, as the module does, resolves to this factory, so the
     * second argument is always taken as the return type.
     */
    public static Matcher<Method> methodCalled(String methodName, Class<?> returnType , Class<?>... parameterTypes) {
        return new MethodCalledMatcher(methodName, returnType, parameterTypes);
    }


    private MethodCalledMatcher(String methodName) {
        this(methodName, null, null);
    }

    private MethodCalledMatcher(String methodName, Class<?>... parameterTypes) {
        this(methodName, null, parameterTypes);
    }


    private MethodCalledMatcher(String methodName, Class<?> returnType, Class<?>... parameterTypes) {
        this.methodName = methodName;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
    }

    @Override
    public boolean matches(Method t) {
        if(t.getName().equals(methodName) && isReturnTypeMatches(t) && isParameterTypesMatches(t))
            return true;
        else
            return false;
    }

    /**
     * Shows only the method name, not the type constraints.
     */
    @Override
    public String toString() {
        return new StringBuilder("methodCalled(").append(methodName).
                append(")").toString();
    }

    /**
     * With expected {java.lang.String}, save(String) matches, while save() and save(String, int)
     * do not because the counts differ. Positions are compared in order.
     */
    private boolean isParameterTypesMatches(Method t){
        if(parameterTypes ==null || parameterTypes.length == 0)
            return true;
        Class<?>[] tParas = t.getParameterTypes();
        if(tParas.length == 0 || tParas.length != parameterTypes.length){
            return false;
        }
        for(int i = 0 ; i<parameterTypes.length; i++){
            if(tParas[i] ==null || (!parameterTypes[i].getName().equals(tParas[i].getName()))){
                return false;
            }
        }
        return true;
    }

    /**
     * Compares names only, so int and java.lang.Integer do not match.
     */
    private boolean isReturnTypeMatches(Method t){
        if(returnType ==null)
            return true;
        Class<?> tReturnType = t.getReturnType();
        if(tReturnType ==null)
            return false;
        return  (returnType.getName().equals(tReturnType.getName()));
    }

}
