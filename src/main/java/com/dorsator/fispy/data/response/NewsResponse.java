/*
 * Mutable holder for a response string and a news string, built either empty through the
 * no-argument constructor or filled through the two-argument one, with setters for both fields.
 */
package com.dorsator.fispy.data.response;

public class NewsResponse {
    private String response;
    private String news;

    public NewsResponse(){

    }

    public NewsResponse(String response, String news){
        this.response = response;
        this.news = news;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
