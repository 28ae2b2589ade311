package com.wellavan.dhcloud.module.main.fragment;

 /**
  * An empty abstract class; subclasses inherit no state or methods from it.
  */
 public abstract class AbstractMainFragment {
 }
