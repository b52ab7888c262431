package com.ti.ccstudio.scripting.ui.service;

/**
 * Base interface for 'Service' type of APIs.
 */
public interface IService {

}
