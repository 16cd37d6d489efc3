package com.oblalor.business.model;

/**
 * 占位符
 */
public final class Placeholder {

}
