package com.ti.dvt.rta.interfaces;

/**
 * This interface encapsulates the information relevant to individual
 * elements on the recod buffer.
 */
public interface IRecord {
}
