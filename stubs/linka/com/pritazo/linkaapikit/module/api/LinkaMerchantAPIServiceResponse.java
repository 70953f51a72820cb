// Stand-in for the Linka kit's api.LinkaMerchantAPIServiceResponse: body of a merchant server answer (remote unlock); no field is read.
package com.pritazo.linkaapikit.module.api;

public class LinkaMerchantAPIServiceResponse {
}
