package de.daldavik.core.util.function;

/**
 * Outcome of a step: done, failed, or to be continued.
 */
public enum ReturnCode
{
  Success,
  Error,
  Continue
}
