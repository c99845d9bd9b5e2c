/* Stand-in for Yandex AppMetrica (not served by any registry here): the activation config; the stand-in needs nothing from it. */
package com.yandex.metrica;

public class YandexMetricaConfig {
    private YandexMetricaConfig() {}

    public static Builder newConfigBuilder(String apiKey) {
        // The API key is dropped here; the real builder keeps it.
        return new Builder();
    }

    public static class Builder {
        private Builder() {}

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
