package com.galtarel.shamir;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtarel.shamir";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productProdProduct";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.7.5.prod";
  public static final String BASE_URL = "https://api.app-service.example:443/";
  public static final String LORVIVEL_BASE_URL = "https://webhook.product.example/neuraevent";
  public static final String QA_BASE_URL = "http://qa.api.product.example:9000/";
  public static final String QA_LORVIVEL_BASE_URL = "http://qa.webhook.product.example/neuraevent";
  public static final boolean IS_OPTIVISAO_VERSION = false;
  public static final String FLAVOR_NAME = "ProductProd";
  public static final String FLAVOR_enviorment = "productProd";
  public static final String FLAVOR_design = "product";
  public static final String VERSION = "1.7.5";
}
