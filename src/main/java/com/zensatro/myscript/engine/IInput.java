package com.zensatro.myscript.engine;

/**
 * Marker interface of the engine objects that can be the input source of an input consumer.
 */
public interface IInput extends IEngineObject
{
}
