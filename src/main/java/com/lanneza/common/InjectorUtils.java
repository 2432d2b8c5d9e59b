package com.lanneza.common;

import com.lanneza.common.remote.CVWebService;
import com.lanneza.common.remote.WebServiceClient;

/**
 * Hands the view models their web service.
 */
public class InjectorUtils {

    public static CVWebService provideCVWebService() {
        return WebServiceClient.getClient().create(CVWebService.class);
    }
}
