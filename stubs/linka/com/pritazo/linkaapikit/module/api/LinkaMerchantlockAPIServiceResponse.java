// Stand-in for the Linka kit's api.LinkaMerchantlockAPIServiceResponse: body of a merchant server answer about one lock; no field is read.
package com.pritazo.linkaapikit.module.api;

public class LinkaMerchantlockAPIServiceResponse {
}
